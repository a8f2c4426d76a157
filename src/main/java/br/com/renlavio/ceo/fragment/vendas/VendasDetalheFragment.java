/*
 * Shows one sales order once its data has loaded: BaseDadosFragment calls onDadosCarregados with
 * the query's result sets. The method fills the order's labelled views from the first row of the
 * PEDIDO set. It then fills two tables, items from PEDIDO_ITEM and payments from PAGTOS_PDV, each
 * from its own set. Every view id used must exist in the layout inflated by onCreateView.
 */
package br.com.renlavio.ceo.fragment.vendas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.fragment.BaseDadosFragment;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.geral.ConsultaViewUtils.Format;
import br.com.renlavio.ceo.geral.ConsultaViewUtils.FormatSettings;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasDetalhe;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasDetalhe.TipoSQL;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * One order of its ConsultaVendasDetalhe argument: its fields, its items and its PDV payments.
 */
public class VendasDetalheFragment extends BaseDadosFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_vendas_detalhe, container, false);
    }

    @Override
    protected void onDadosCarregados(ConsultaResult.Dados dados) {
        // One settings object serves the discount, surcharge and total fields: each value is
        // formatted as a float and placed into "R$ %s".
        FormatSettings valor = new FormatSettings("R$ %s", Format.FLOAT);
        // Only the first PEDIDO row is used. The order line passes two fields to the "%s %s"
        // pattern, one for each placeholder, and the sale time uses DATE_TIME while the issue date
        // uses DATE.
        ConsultaViewUtils.createRegistroViewBinder(ConsultaVendasDetalhe.getRegistrosFromDados(dados, TipoSQL.PEDIDO).get(0), getView())
                .updateRegistroItem(R.id.VendasDetalhe_pedido, "Pedido", new String[]{"nro_pedido", "seu_nro_pedido"}, new FormatSettings("%s %s"))
                .updateRegistroItem(R.id.VendasDetalhe_status, "Status", "status", PedidoStatus.class)
                .updateRegistroItem(R.id.VendasDetalhe_emissao, "Emissão", "data_emissao", new FormatSettings(Format.DATE))
                .updateRegistroItem(R.id.VendasDetalhe_horario, "Horário da venda", "horario_venda", new FormatSettings(Format.DATE_TIME))
                .updateCadastro(R.id.VendasDetalhe_empresa, "Empresa", "empresa_id", "empresa_fantasia")
                .updateCadastro(R.id.VendasDetalhe_cliente, "Cliente", "cliente_id", "cliente_fantasia")
                .updateCadastro(R.id.VendasDetalhe_vendedor, "Vendedor", "vendedor_id", "vendedor_fantasia")
                .updateRegistroItem(R.id.VendasDetalhe_fatura, "Prazo", "fatura_descricao")
                .updateRegistroItem(R.id.VendasDetalhe_observacao, "Observação", "observacao", new FormatSettings(true))
                .updateRegistroItem(R.id.VendasDetalhe_desconto, "Desconto", "total_desconto", valor)
                .updateRegistroItem(R.id.VendasDetalhe_acrescimo, "Acréscimo", "total_acrescimo", valor)
                .updateRegistroItem(R.id.VendasDetalhe_total, "Total do pedido", "total_pedido", valor);
        // Items table: the product column has weight 0.4, and quantity, unit price and total all
        // show two decimals.
        setTabela(R.id.VendasDetalhe_rvItens, new RegistrosAdapter.Builder()
                .setRegistros(ConsultaVendasDetalhe.getRegistrosFromDados(dados, TipoSQL.PEDIDO_ITEM))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("produto").setTitle("Produto").setWeight(0.4f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("quantidade").setTitle("Qtde").setFormat("%.2f"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("valor_unitario").setTitle("Unitário").setFormat("%.2f"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("total").setTitle("Total").setFormat("%.2f")));
        // Payments table: the payment type is shown as it comes and the value with two decimals.
        setTabela(R.id.VendasDetalhe_rvPagamentos, new RegistrosAdapter.Builder()
                .setRegistros(ConsultaVendasDetalhe.getRegistrosFromDados(dados, TipoSQL.PAGTOS_PDV))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("lkp_tipo_pagamento").setTitle("Pagamento"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("valor").setTitle("Valor").setFormat("%.2f")));
    }

    @Override
    public String getTitle() {
        return "Pedido de Venda";
    }

}
