package br.com.renlavio.ceo.controller.dados;

import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

/**
 * Keeps the rows of each statement of a list or detail screen's query.
 */
public class DadosConsultaController extends BaseConsultaController<ConsultaBase> {

    private ConsultaResult.Dados mDados;

    /**
     * Null until the first load.
     */
    public ConsultaResult.Dados getDados() {
        return mDados;
    }

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        mDados = dados;
    }
}
