/*
 * Lists sales orders grouped by their "data" field, with "total_pedido" as the field each date
 * totals. Each header shows that date formatted. Tapping an order builds a ConsultaVendasDetalhe
 * from the row's "id" and returns a VendasDetalheFragment that holds the query under ARG_CONSULTA.
 */
package br.com.renlavio.ceo.fragment.vendas;

import android.os.Bundle;

import br.com.renlavio.ceo.fragment.BaseAnaliticoFragment;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.geral.ConsultaViewUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasDetalhe;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * The orders of its ConsultaVendasAnalitico argument, by date; an order opens its detail.
 */
public class VendasAnaliticoFragment extends BaseAnaliticoFragment {

    @Override
    protected RegistrosAdapter.Builder getAdapterBuilder() {
        return new RegistrosAdapter.Builder()
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("nro_pedido").setTitle("Pedido").setWeight(0.2f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("cliente_fantasia").setTitle("Cliente"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("total_pedido").setTitle("Total").setFormat("%.2f").setWeight(0.25f));
    }

    @Override
    protected String getCampoGrupo() {
        return "data";
    }

    @Override
    protected String getCampoTotal() {
        return "total_pedido";
    }

    @Override
    protected String getTextoGrupo(Registro registro) {
        // Grouping goes by the raw "data" value, while only the header text passes through
        // formatDate.
        return ConsultaViewUtils.formatDate(registro, "data");
    }

    @Override
    protected BaseFragment onRegistroClick(Registro registro) {
        VendasDetalheFragment fragment = new VendasDetalheFragment();
        Bundle args = new Bundle();
        // "id" must hold an Integer, or the cast throws.
        args.putSerializable(ARG_CONSULTA, new ConsultaVendasDetalhe((Integer) registro.get("id")));
        // The arguments must be in place before the fragment is shown, because it reads its query
        // from ARG_CONSULTA.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Pedidos de Venda";
    }
}
