/*
 * Keeps the sales summary query, given its default filters when the controller is built, and each
 * time the base controller reports a load it replaces its DadosVenda with one built from the new
 * data. That object splits the loaded data into two row sets, one grouped by company and one by
 * date.
 */
package br.com.renlavio.ceo.controller.dados.vendas;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.vendas.ConsultaVendasSintetico.TipoAgrupamentoVendas;

public class VendasSinteticoConsultaController extends BaseConsultaController<ConsultaVendasSintetico> {

    /**
     * The rows by company (the last one the total) and by date.
     */
    public static class DadosVenda {

        private final ConsultaResult.Registros mRegistrosGeral;
        private final ConsultaResult.Registros mRegistrosDetalhe;

        /**
         * Private, so only onConsultaLoaded builds one; both fields are final and come from the
         * same dados, so the two row sets always belong to the same load.
         */
        private DadosVenda(ConsultaResult.Dados dados) {
            mRegistrosGeral = ConsultaVendasSintetico.getRegistrosFromDados(dados, TipoAgrupamentoVendas.EMPRESA);
            mRegistrosDetalhe = ConsultaVendasSintetico.getRegistrosFromDados(dados, TipoAgrupamentoVendas.DATA);
        }

        public ConsultaResult.Registros getRegistrosGeral() {
            return mRegistrosGeral;
        }

        public ConsultaResult.Registros getRegistrosDetalhe() {
            return mRegistrosDetalhe;
        }
    }

    private DadosVenda mDadosVenda;

    public VendasSinteticoConsultaController() {
        setConsulta(new ConsultaVendasSintetico());
        // Applies the default filters to the query just set, before any load can use it.
        getConsulta().setFiltrosPadrao();
    }

    /**
     * Null until the first load.
     */
    public DadosVenda getDadosVenda() {
        return mDadosVenda;
    }

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        // Replaces the previous object on each load; a caller still holding an older DadosVenda
        // keeps that load's rows.
        mDadosVenda = new DadosVenda(dados);
    }
}
