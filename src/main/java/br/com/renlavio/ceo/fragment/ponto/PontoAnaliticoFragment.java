/*
 * Lists employees grouped by company name. onDadosCarregados first adds a readable "situacao" text
 * to each row, then hands the data to BaseAnaliticoFragment. The base class builds the list from
 * getAdapterBuilder, the grouping field and the total hooks. No total field is named and the total
 * text is empty, so the group headers carry no sum, and a tapped row opens no screen.
 */
package br.com.renlavio.ceo.fragment.ponto;

import br.com.renlavio.ceo.fragment.BaseAnaliticoFragment;
import br.com.renlavio.ceo.fragment.BaseFragment;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult.Registro;
import br.com.renlavio.ceo.lib.tipo.TiposComum.GrupoColaboradorTipo;
import br.com.renlavio.ceo.ui.RegistrosAdapter;

/**
 * The employees of its ConsultaPontoAnalitico argument with their state, by company.
 */
public class PontoAnaliticoFragment extends BaseAnaliticoFragment {

    @Override
    protected void onDadosCarregados(ConsultaResult.Dados dados) {
        for (Registro registro : dados.getRegistros()) {
            // "grupo" is read as the ordinal of a GrupoColaboradorTipo constant, so a value of 0
            // gives the first constant. The value must be an Integer within the enum's range, or
            // the cast or the array index throws.
            registro.put("situacao", GrupoColaboradorTipo.values()[(Integer) registro.get("grupo")].toString());
        }
        // super runs after the loop, so every row already carries "situacao" when the base class
        // lays the rows out.
        super.onDadosCarregados(dados);
    }

    @Override
    protected RegistrosAdapter.Builder getAdapterBuilder() {
        return new RegistrosAdapter.Builder()
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("nome").setTitle("Colaborador"))
                .addFieldDef(new RegistrosAdapter.FieldDef.Builder().setName("situacao").setTitle("Situação"));
    }

    @Override
    protected String getCampoGrupo() {
        return "empresa_fantasia";
    }

    /**
     * No total: the header counts the employees.
     */
    @Override
    protected String getCampoTotal() {
        return null;
    }

    @Override
    protected String getTextoTotal(float total) {
        return "";
    }

    @Override
    protected String getTextoGrupo(Registro registro) {
        return (String) registro.get("empresa_fantasia");
    }

    @Override
    protected BaseFragment onRegistroClick(Registro registro) {
        return null;
    }

    @Override
    public String getTitle() {
        return "Colaboradores";
    }
}
