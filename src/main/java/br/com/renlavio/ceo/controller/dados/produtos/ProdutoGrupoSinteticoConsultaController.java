/*
 * Loads the product-group summary query and, after each load, splits its result into the
 * per-company rows and the group or subgroup rows. The screen reads these through
 * getDadosProdutoGrupo; the group rows are what ProdutoGrupoBarChart draws. The query starts with
 * its default filters, and each successful load replaces the held data as a whole.
 */
package br.com.renlavio.ceo.controller.dados.produtos;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSintetico.TipoAgrupamentoProdutoGrupo;

public class ProdutoGrupoSinteticoConsultaController extends BaseConsultaController<ConsultaProdutoGrupoSintetico> {

    /**
     * The rows by company (the last one the total) and the top groups or subgroups.
     */
    public static class DadosProdutoGrupo {

        private final ConsultaResult.Registros mRegistrosGeral;
        private final ConsultaResult.Registros mRegistrosDetalhe;

        private DadosProdutoGrupo(ConsultaResult.Dados dados) {
            mRegistrosGeral = ConsultaProdutoGrupoSintetico.getRegistrosFromDados(dados, TipoAgrupamentoProdutoGrupo.EMPRESA);
            // The detail rows keep the order of the result, which sets the order of the bars and
            // their labels.
            mRegistrosDetalhe = ConsultaProdutoGrupoSintetico.getRegistrosFromDados(dados, TipoAgrupamentoProdutoGrupo.PRODUTOGRUPO);
        }

        public ConsultaResult.Registros getRegistrosGeral() {
            return mRegistrosGeral;
        }

        public ConsultaResult.Registros getRegistrosDetalhe() {
            return mRegistrosDetalhe;
        }
    }

    private DadosProdutoGrupo mDadosProdutoGrupo;

    public ProdutoGrupoSinteticoConsultaController() {
        setConsulta(new ConsultaProdutoGrupoSintetico());
        // Defaults are set at construction, so a freshly built controller shows 0 changed filters.
        getConsulta().setFiltrosPadrao();
    }

    /**
     * Null until the first load.
     */
    public DadosProdutoGrupo getDadosProdutoGrupo() {
        return mDadosProdutoGrupo;
    }

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        // Runs on the main thread after a successful load only; an error keeps the previous data.
        mDadosProdutoGrupo = new DadosProdutoGrupo(dados);
    }
}
