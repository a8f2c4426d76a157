/*
 * Lists the products of one subgroup, grouped by "subgrupo", with "valor_total" as the field each
 * group totals. The quantity column has no format and shows the value as it comes. The share
 * column uses "%.1f", so 12.345 shows as 12.3. Tapping a row opens nothing, because
 * onRegistroClick returns null.
 */
package br.com.renlavio.ceo.fragment.produtos;

import br.com.renlavio.ceo.fragment.BaseAnaliticoFragment;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * The products sold of one subgroup, its ConsultaProdutoGrupoSubgruposDetalhe argument, with their
 * share of the units.
 */
public class ProdutoGrupoSubgrupoFragment extends BaseAnaliticoFragment {

    @Override
    protected RegistrosAdapter.Builder getAdapterBuilder() {
        return new RegistrosAdapter.Builder()
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("descricao").setTitle("Produto").setWeight(0.4f))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("quantidade").setTitle("Qtde"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("percentual").setTitle("%").setFormat("%.1f"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("valor_total").setTitle("Valor").setFormat("%.2f"));
    }

    @Override
    protected String getCampoGrupo() {
        return "subgrupo";
    }

    @Override
    protected String getCampoTotal() {
        return "valor_total";
    }

    @Override
    protected String getTextoGrupo(Registro registro) {
        // The header text is the same field used for grouping, shown unformatted.
        return (String) registro.get("subgrupo");
    }

    @Override
    protected BaseFragment onRegistroClick(Registro registro) {
        return null;
    }

    @Override
    public String getTitle() {
        return "Subgrupo";
    }
}
