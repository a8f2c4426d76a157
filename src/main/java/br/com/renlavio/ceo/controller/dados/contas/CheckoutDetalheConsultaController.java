/*
 * Holds the result of one cash register's detail query and reads its sections by TipoSQL, each
 * time from the stored result. The totals add up one column over a section's rows. Every getter
 * therefore needs a completed load first.
 */
package br.com.renlavio.ceo.controller.dados.contas;

import br.com.renlavio.ceo.controller.dados.BaseConsultaController;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutDetalhe;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutDetalhe.TipoSQL;

/**
 * The sections of a cash register's detail and the totals computed from their rows.
 */
public class CheckoutDetalheConsultaController extends BaseConsultaController<ConsultaCheckoutDetalhe> {

    /**
     * Set only by a successful load.
     */
    private ConsultaResult.Dados mDados;

    @Override
    protected void onConsultaLoaded(ConsultaResult.Dados dados) {
        mDados = dados;
    }

    private ConsultaResult.Registros get(TipoSQL tipo) {
        return ConsultaCheckoutDetalhe.getRegistrosFromDados(mDados, tipo);
    }

    private static float somar(ConsultaResult.Registros registros, String campo) {
        // Float sum, so an empty section gives 0.
        float total = 0;
        for (ConsultaResult.Registro registro : registros) {
            total += ConsultaUtils.parseFloat(registro, campo);
        }
        return total;
    }

    public ConsultaResult.Registro getCabecalho() {
        // The header is the first row of the CAIXA section; this assumes that section has at least
        // one row.
        return get(TipoSQL.CAIXA).get(0);
    }

    public ConsultaResult.Registros getValoresCalculados() {
        return get(TipoSQL.VALORES_CALCULADOS);
    }

    public float getTotalCalculado() {
        return somar(getValoresCalculados(), "valor");
    }

    public ConsultaResult.Registros getVendas() {
        return get(TipoSQL.VENDAS);
    }

    public float getTotalVendasClientes() {
        // Clients are counted as a float sum of qtd_clientes over the sales rows.
        return somar(getVendas(), "qtd_clientes");
    }

    public float getTotalVendasPedidos() {
        return somar(getVendas(), "valor_pedidos");
    }

    public float getTotalDevolucoesItens() {
        return somar(get(TipoSQL.DEVOLUCOES), "qtd_itens");
    }

    public float getTotalDevolucoesPedidos() {
        return somar(get(TipoSQL.DEVOLUCOES), "valor");
    }

    public ConsultaResult.Registros getSuprimentos() {
        return get(TipoSQL.SUPRIMENTOS);
    }

    public ConsultaResult.Registros getSangrias() {
        return get(TipoSQL.SANGRIAS);
    }

    public ConsultaResult.Registros getCancelamentos() {
        return get(TipoSQL.CANCELAMENTOS);
    }

    /**
     * What was counted at the closing less what the register should hold: above 0 a surplus,
     * below 0 a shortfall.
     */
    public float getTotalDiferenca() {
        // Example: 500 counted at closing against 480 calculated gives 20; 470 counted gives -10.
        return somar(get(TipoSQL.FECHAMENTO), "valor") - getTotalCalculado();
    }
}
