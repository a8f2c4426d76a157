/*
 * Lists account parcel rows in four columns: document, registered party, type and a two-decimal
 * value. Rows are grouped by their data field, and the header sums total for each date. Tapping a
 * row opens a ContasDetalheFragment whose consulta argument is a detail query built from the row's
 * conta_id.
 */
package br.com.renlavio.ceo.fragment.contas;

import android.os.Bundle;

import br.com.renlavio.ceo.fragment.BaseAnaliticoFragment;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasDetalhe;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * The parcels of its ConsultaContasAnalitico argument, by date; a parcel opens its account.
 */
public class ContasAnaliticoFragment extends BaseAnaliticoFragment {

    @Override
    protected RegistrosAdapter.Builder getAdapterBuilder() {
        // Only the party column sets a weight, 0.3; the value column uses %.2f, so 7 shows as
        // 7.00.
        return new RegistrosAdapter.Builder()
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("documento").setTitle("Documento"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("cadastro_fantasia").setTitle("Cadastro").setWeight(0.3f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("origem").setTitle("Tipo"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("total").setTitle("Valor").setFormat("%.2f"));
    }

    @Override
    protected String getCampoGrupo() {
        return "data";
    }

    @Override
    protected String getCampoTotal() {
        return "total";
    }

    @Override
    protected String getTextoGrupo(Registro registro) {
        return ConsultaViewUtils.formatDate(registro, "data");
    }

    @Override
    protected BaseFragment onRegistroClick(Registro registro) {
        ContasDetalheFragment fragment = new ContasDetalheFragment();
        Bundle args = new Bundle();
        // Keyed by conta_id rather than an id field; the value must be an Integer, or the cast
        // throws and the tap ends as a toast.
        args.putSerializable(ARG_CONSULTA, new ConsultaContasDetalhe((Integer) registro.get("conta_id")));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Contas";
    }
}
