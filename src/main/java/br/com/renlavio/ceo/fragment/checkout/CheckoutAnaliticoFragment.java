/*
 * Lists cash register rows in four columns: register code, company, status and a two-decimal
 * total. Rows are grouped by their data field, and the header sums total for each day. Tapping a
 * row opens a CheckoutDetalheFragment whose consulta argument is a detail query built from that
 * row's id.
 */
package br.com.renlavio.ceo.fragment.checkout;

import android.os.Bundle;

import br.com.renlavio.ceo.fragment.BaseAnaliticoFragment;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutDetalhe;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * The cash registers of its ConsultaCheckoutAnalitico argument, by opening day; a register opens
 * its detail.
 */
public class CheckoutAnaliticoFragment extends BaseAnaliticoFragment {

    @Override
    protected RegistrosAdapter.Builder getAdapterBuilder() {
        // Only the company column sets a weight, 0.3; the total column is formatted with %.2f, so
        // 12.5 shows as 12.50.
        return new RegistrosAdapter.Builder()
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("cod_terminal").setTitle("Caixa"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("empresa_fantasia").setTitle("Empresa").setWeight(0.3f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("situacao").setTitle("Situação"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("total").setTitle("Total").setFormat("%.2f"));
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
        CheckoutDetalheFragment fragment = new CheckoutDetalheFragment();
        Bundle args = new Bundle();
        // The row's id value must be an Integer, or the cast throws and BaseAnaliticoFragment
        // shows the message as a toast.
        args.putSerializable(ARG_CONSULTA, new ConsultaCheckoutDetalhe((Integer) registro.get("id")));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Caixas";
    }
}
