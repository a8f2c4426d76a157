/*
 * Shows one account once its data has loaded: BaseDadosFragment calls onDadosCarregados with the
 * query's result sets. The method binds the first row of the CONTA set to the labelled views of
 * the layout, then fills the parcels table from the CONTA_PARCELA set. The layout inflated in
 * onCreateView must hold every view id used there, because the binder gets getView() as its root
 * and setTabela is given those ids.
 */
package br.com.renlavio.ceo.fragment.contas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.futura.lib.tipo.TiposComum.ContaOrigem;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.fragment.BaseDadosFragment;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.geral.ConsultaViewUtils.Format;
import br.com.renlavio.ceo.geral.ConsultaViewUtils.FormatSettings;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasBase.ContaStatus;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasDetalhe;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasDetalhe.TipoSQL;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * One account of its ConsultaContasDetalhe argument: its fields and its parcels.
 */
public class ContasDetalheFragment extends BaseDadosFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_contas_detalhe, container, false);
    }

    @Override
    protected void onDadosCarregados(ConsultaResult.Dados dados) {
        // One settings object serves the three money fields: each value is formatted as a float
        // and then placed into the "R$ %s" pattern.
        FormatSettings valor = new FormatSettings("R$ %s", Format.FLOAT);
        // Only the first row of the CONTA set is used, so the query must return at least one row
        // there. The next due date is hidden when it is empty, and the company and registration
        // fields each pair an id with a display name.
        ConsultaViewUtils.createRegistroViewBinder(ConsultaContasDetalhe.getRegistrosFromDados(dados, TipoSQL.CONTA).get(0), getView())
                .updateRegistroItem(R.id.ContasDetalhe_documento, "Documento", "documento")
                .updateRegistroItem(R.id.ContasDetalhe_origem, "Tipo", "origem", ContaOrigem.class)
                .updateRegistroItem(R.id.ContasDetalhe_status, "Status", "status", ContaStatus.class)
                .updateRegistroItem(R.id.ContasDetalhe_emissao, "Emissão", "data_emissao", new FormatSettings(Format.DATE))
                .updateRegistroItem(R.id.ContasDetalhe_vencimento, "Próximo vencimento", "data_vencimento", new FormatSettings(Format.DATE).setHideWhenEmpty(true))
                .updateCadastro(R.id.ContasDetalhe_empresa, "Empresa", "empresa_id", "empresa_fantasia")
                .updateCadastro(R.id.ContasDetalhe_cadastro, "Cadastro", "cadastro_id", "cadastro_fantasia")
                .updateRegistroItem(R.id.ContasDetalhe_fatura, "Prazo", "fatura_descricao")
                .updateRegistroItem(R.id.ContasDetalhe_historico, "Histórico", "historico", new FormatSettings(true))
                .updateRegistroItem(R.id.ContasDetalhe_total, "Total da conta", "total_conta", valor)
                .updateRegistroItem(R.id.ContasDetalhe_pago, "Pago", "total_pago", valor)
                .updateRegistroItem(R.id.ContasDetalhe_saldo, "Saldo", "saldo", valor);
        // Each parcel row is one line of the table below.
        ConsultaResult.Registros parcelas = ConsultaContasDetalhe.getRegistrosFromDados(dados, TipoSQL.CONTA_PARCELA);
        for (ConsultaResult.Registro parcela : parcelas) {
            // The raw date is replaced in the row itself by its formatted text, so the adapter
            // shows the column as it stands and needs no date format of its own.
            parcela.put("data_vencimento", ConsultaViewUtils.formatDate(parcela, "data_vencimento"));
        }
        // The document and due-date columns get weights 0.3 and 0.25, and the two money columns
        // have no weight set. Those money columns use "%.2f", so a value of 150.5 appears with two
        // decimals.
        setTabela(R.id.ContasDetalhe_rvParcelas, new RegistrosAdapter.Builder()
                .setRegistros(parcelas)
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("documento").setTitle("Parcela").setWeight(0.3f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("data_vencimento").setTitle("Vencimento").setWeight(0.25f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("total_parcela").setTitle("Valor").setFormat("%.2f"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("saldo").setTitle("Saldo").setFormat("%.2f")));
    }

    @Override
    public String getTitle() {
        return "Conta";
    }
}
