/*
 * Loads the time-clock summary query and, after each load, keeps only its per-company rows, which
 * the screen reads through getDadosPonto. The query starts with its default filters.
 */
package br.com.renlavio.ceo.controller.dados.ponto;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.ponto.ConsultaPontoSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.ponto.ConsultaPontoSintetico.TipoAgrupamentoPonto;

public class PontoSinteticoConsultaController extends BaseConsultaController<ConsultaPontoSintetico> {

    /**
     * The rows by company, the last one the total.
     */
    public static class DadosPonto {

        private final ConsultaResult.Registros mRegistrosGeral;

        private DadosPonto(ConsultaResult.Dados dados) {
            // Indexes the result by the enum's ordinal, so EMPRESA's position in
            // TipoAgrupamentoPonto must match the position of its statement in the result.
            mRegistrosGeral = dados.getRegistros(TipoAgrupamentoPonto.EMPRESA.ordinal());
        }

        public ConsultaResult.Registros getRegistrosGeral() {
            return mRegistrosGeral;
        }
    }

    private DadosPonto mDadosPonto;

    public PontoSinteticoConsultaController() {
        setConsulta(new ConsultaPontoSintetico());
        // Defaults are set at construction, matching the baseline that getFiltro counts changes
        // against.
        getConsulta().setFiltrosPadrao();
    }

    /**
     * Null until the first load.
     */
    public DadosPonto getDadosPonto() {
        return mDadosPonto;
    }

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        // Replaced only after a successful load; an error keeps the previous rows.
        mDadosPonto = new DadosPonto(dados);
    }
}
