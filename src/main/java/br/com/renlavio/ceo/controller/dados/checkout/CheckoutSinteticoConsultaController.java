/*
 * Loads the checkout summary query and, after each load, splits its result into the company rows
 * and the payment-type rows that the screen reads through getDadosCaixa. The query starts with its
 * default filters. Each successful load replaces the held DadosCaixa as a whole.
 */
package br.com.renlavio.ceo.controller.dados.checkout;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutSintetico.TipoAgrupamentoCheckout;

public class CheckoutSinteticoConsultaController extends BaseConsultaController<ConsultaCheckoutSintetico> {

    /**
     * The rows by company (the last one the total) and by payment type.
     */
    public static class DadosCaixa {

        private final ConsultaResult.Registros mRegistroCheckoutEmpresa;
        private final ConsultaResult.Registros mRegistroTipoPagamento;

        private DadosCaixa(ConsultaResult.Dados dados) {
            // Both groups are split out once, here, so the getters below only return the stored
            // rows.
            mRegistroCheckoutEmpresa = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.CHECKOUT_EMPRESA);
            mRegistroTipoPagamento = ConsultaCheckoutSintetico.getRegistrosFromDados(dados, TipoAgrupamentoCheckout.TIPO_PAGAMENTO);
        }

        public ConsultaResult.Registros getRegistroCheckoutEmpresa() {
            return mRegistroCheckoutEmpresa;
        }

        public ConsultaResult.Registros getRegistroTipoPagamento() {
            return mRegistroTipoPagamento;
        }
    }

    private DadosCaixa mDadosCaixa;

    public CheckoutSinteticoConsultaController() {
        setConsulta(new ConsultaCheckoutSintetico());
        // Defaults are set at construction, so the first load uses the same filters that
        // getFiltro's fresh default query counts against; a freshly built controller shows 0
        // changed filters.
        getConsulta().setFiltrosPadrao();
    }

    /**
     * Null until the first load.
     */
    public DadosCaixa getDadosCaixa() {
        return mDadosCaixa;
    }

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        // Runs on the main thread after a successful load; a failed load calls onError instead,
        // and the previous DadosCaixa stays.
        mDadosCaixa = new DadosCaixa(dados);
    }
}
