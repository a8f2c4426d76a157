/*
 * Lists the sold products grouped by "grupo_descricao", with "valor_total" as the field each group
 * totals. Tapping a product builds a subgroup query from the row's "subgrupo_id" and from every
 * filter of the current query. It returns a ProdutoGrupoSubgrupoFragment that carries this query
 * under ARG_CONSULTA, so the next screen covers the same orders narrowed to one subgroup.
 */
package br.com.renlavio.ceo.fragment.produtos;

import android.os.Bundle;

import br.com.renlavio.ceo.fragment.BaseAnaliticoFragment;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoInfoProdutosAnalitico;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSubgruposDetalhe;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * The products sold of its ConsultaProdutoGrupoInfoProdutosAnalitico argument, by group or
 * subgroup; a product opens the products of its subgroup.
 */
public class ProdutoGrupoAnaliticoFragment extends BaseAnaliticoFragment {

    @Override
    protected RegistrosAdapter.Builder getAdapterBuilder() {
        return new RegistrosAdapter.Builder()
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("descricao").setTitle("Produto").setWeight(0.5f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("quantidade").setTitle("Qtde").setFormat("%.0f"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("valor_total").setTitle("Valor").setFormat("%.2f"));
    }

    @Override
    protected String getCampoGrupo() {
        return "grupo_descricao";
    }

    @Override
    protected String getCampoTotal() {
        return "valor_total";
    }

    @Override
    protected String getTextoGrupo(Registro registro) {
        return (String) registro.get("grupo_descricao");
    }

    @Override
    protected BaseFragment onRegistroClick(Registro registro) {
        // The cast requires this fragment to have been opened with a
        // ConsultaProdutoGrupoInfoProdutosAnalitico; any other query type throws
        // ClassCastException.
        ConsultaProdutoGrupoInfoProdutosAnalitico consulta = (ConsultaProdutoGrupoInfoProdutosAnalitico) getConsulta();
        ProdutoGrupoSubgrupoFragment fragment = new ProdutoGrupoSubgrupoFragment();
        Bundle args = new Bundle();
        // The company, customer, order status, origin, situation and date range are passed on
        // unchanged, and "subgrupo_id" must hold an Integer.
        args.putSerializable(ARG_CONSULTA, new ConsultaProdutoGrupoSubgruposDetalhe((Integer) registro.get("subgrupo_id"),
                consulta.getEmpresaId(), consulta.getClienteId(), consulta.getPedidoStatus(), consulta.getPedidoOrigem(),
                consulta.getSituacaoId(), consulta.getDataIni(), consulta.getDataFim()));
        // The arguments are set before the fragment is returned, so the new screen finds its query
        // when it loads.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "Produtos Vendidos";
    }
}
