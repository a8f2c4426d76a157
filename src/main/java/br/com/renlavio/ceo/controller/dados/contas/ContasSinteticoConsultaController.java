/*
 * Loads the accounts summary query and, after each load, splits its result into the per-company
 * rows and the per-date rows that the screen reads through getDadosConta. The query starts with
 * its default filters. Each successful load replaces the held DadosConta as a whole.
 */
package br.com.renlavio.ceo.controller.dados.contas;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.contas.ConsultaContasSintetico.TipoAgrupamentoContas;

public class ContasSinteticoConsultaController extends BaseConsultaController<ConsultaContasSintetico> {

    /**
     * The rows by company (the last one the total) and by date.
     */
    public static class DadosConta {

        private final ConsultaResult.Registros mRegistrosGeral;
        private final ConsultaResult.Registros mRegistrosDetalhe;

        private DadosConta(ConsultaResult.Dados dados) {
            // Both groups are split out once, here, so the getters only return the stored rows.
            mRegistrosGeral = ConsultaContasSintetico.getRegistrosFromDados(dados, TipoAgrupamentoContas.CONTAS_EMPRESA);
            mRegistrosDetalhe = ConsultaContasSintetico.getRegistrosFromDados(dados, TipoAgrupamentoContas.CONTAS_DATA);
        }

        public ConsultaResult.Registros getRegistrosGeral() {
            return mRegistrosGeral;
        }

        public ConsultaResult.Registros getRegistrosDetalhe() {
            return mRegistrosDetalhe;
        }
    }

    private DadosConta mDadosConta;

    public ContasSinteticoConsultaController() {
        setConsulta(new ConsultaContasSintetico());
        // Defaults are set at construction, so a freshly built controller shows 0 changed filters
        // against getFiltro's default query.
        getConsulta().setFiltrosPadrao();
    }

    /**
     * Null until the first load.
     */
    public DadosConta getDadosConta() {
        return mDadosConta;
    }

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        // Runs on the main thread after a successful load only; an error keeps the previous
        // DadosConta.
        mDadosConta = new DadosConta(dados);
    }
}
