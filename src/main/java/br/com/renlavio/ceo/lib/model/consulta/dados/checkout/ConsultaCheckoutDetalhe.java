/*
 * Builds the eight statements of one cash register's detail report and their parameters. Each
 * TipoSQL constant carries its statement and the item type it filters on. getSQL and getParametros
 * place them by ordinal, and getRegistrosFromDados reads each result back at the same ordinal, so
 * the order of the constants is the order of the server's answers. Every statement is bound to the
 * register id given to the constructor.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.checkout;

import br.com.futura.lib.tipo.TiposCaixa;
import br.com.futura.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

/**
 * One cash register: its header, the values it should hold per payment type, its sales per hour,
 * returns, supplies, withdrawals, cancelled orders and the values counted at its closing.
 */
public class ConsultaCheckoutDetalhe extends ConsultaCheckoutBase {

    private static final String ITENS = "SELECT CI.HISTORICO, CI.VALOR FROM CAIXA_ITEM CI WHERE CI.FK_CAIXA = ? AND CI.TIPO_PAGAMENTO = ? ORDER BY CI.ID";
    private static final String PEDIDOS_DO_CAIXA = "SELECT FK_PEDIDO FROM CAIXA_ITEM WHERE FK_CAIXA = ? AND TIPO_PAGAMENTO = ?";
    /**
     * Signed sum: entry items add their value, all others subtract it. The entry ordinal is
     * written into the text, so it takes no marker.
     */
    private static final String SALDO = "SUM(IIF(CI.ENTRADA_SAIDA = " + TiposCaixa.TipoMovimento.ENTRADA.ordinal() + ", CI.VALOR, -CI.VALOR))";

    /**
     * The order of getSQL, read back by ordinal.
     */
    public enum TipoSQL {
        /**
         * The only statement whose item-type marker comes before the register marker, because the
         * TOTAL_CAIXA subquery sits in the select list ahead of WHERE CX.ID = ?. STATUS is 0 while
         * no closing user is set and 1 after.
         */
        CAIXA("SELECT EMP.ID EMPRESA_ID, EMP.FANTASIA EMPRESA_FANTASIA, TER.COD_TERMINAL, " +
                "IIF(CX.FK_FECHAMENTO_USUARIO IS NULL, 0, 1) STATUS, " +
                "CX.FK_ABERTURA_USUARIO, UA.NOME ABERTURA_USUARIO, CX.ABERTURA_DATA_HORA, " +
                "CX.FK_FECHAMENTO_USUARIO, UF.NOME FECHAMENTO_USUARIO, CX.FECHAMENTO_DATA_HORA, " +
                "COALESCE((SELECT " + SALDO + " FROM CAIXA_ITEM CI WHERE CI.FK_CAIXA = CX.ID AND CI.TIPO_PAGAMENTO = ?), 0) TOTAL_CAIXA " +
                "FROM CAIXA CX " +
                "INNER JOIN CADASTRO EMP ON (EMP.ID = CX.FK_EMPRESA) " +
                "LEFT JOIN TERMINAL TER ON (TER.ID = CX.FK_TERMINAL) " +
                "LEFT JOIN SYS_USUARIO UA ON (UA.ID = CX.FK_ABERTURA_USUARIO) " +
                "LEFT JOIN SYS_USUARIO UF ON (UF.ID = CX.FK_FECHAMENTO_USUARIO) " +
                "WHERE CX.ID = ?",
                TiposComum.TipoCaixaItem.VENDA),
        /**
         * Uses "<>", so every item type except the closing one is summed, grouped by payment type
         * description.
         */
        VALORES_CALCULADOS("SELECT TP.DESCRICAO TIPO_PAGAMENTO, " + SALDO + " VALOR " +
                "FROM CAIXA_ITEM CI INNER JOIN TIPO_PAGAMENTO TP ON (TP.ID = CI.FK_TIPO_PAGAMENTO) " +
                "WHERE CI.FK_CAIXA = ? AND CI.TIPO_PAGAMENTO <> ? GROUP BY 1 ORDER BY 1",
                TiposComum.TipoCaixaItem.FECHAMENTO),
        /**
         * The hour comes from the order's closing time, or from its opening time when that is
         * null. Cancelled orders are left out, and each remaining order counts as one client. Both
         * markers sit in PEDIDOS_DO_CAIXA, register first.
         */
        VENDAS("SELECT EXTRACT(HOUR FROM COALESCE(PED.DATA_HORA_FECHAMENTO, PED.DATA_HORA_ABERTURA)) HORA, " +
                "SUM((SELECT SUM(IT.QUANTIDADE) FROM PEDIDO_ITEM IT WHERE IT.FK_PEDIDO = PED.ID)) QTD_PRODUTOS, " +
                "COUNT(*) QTD_CLIENTES, SUM(PED.TOTAL_PEDIDO) VALOR_PEDIDOS " +
                "FROM PEDIDO PED WHERE PED.ID IN (" + PEDIDOS_DO_CAIXA + ") AND PED.STATUS <> " + TiposComum.PedidoStatus.CANCELADO.ordinal() + " " +
                "GROUP BY 1 ORDER BY 1",
                TiposComum.TipoCaixaItem.VENDA),
        DEVOLUCOES("SELECT COALESCE(SUM((SELECT SUM(IT.QUANTIDADE) FROM PEDIDO_ITEM IT WHERE IT.FK_PEDIDO = CI.FK_PEDIDO)), 0) QTD_ITENS, " +
                "COALESCE(SUM(CI.VALOR), 0) VALOR FROM CAIXA_ITEM CI WHERE CI.FK_CAIXA = ? AND CI.TIPO_PAGAMENTO = ?",
                TiposComum.TipoCaixaItem.DEVOLUCAO),
        /**
         * Supplies and withdrawals share one statement and differ only in the item type bound to
         * it.
         */
        SUPRIMENTOS(ITENS, TiposComum.TipoCaixaItem.SUPRIMENTO),
        SANGRIAS(ITENS, TiposComum.TipoCaixaItem.SANGRIA),
        /**
         * Takes the orders linked to the register through return-type items and keeps only those
         * whose status is cancelled.
         */
        CANCELAMENTOS("SELECT 'Pedido ' || PED.NRO_PEDIDO DESCRICAO, PED.TOTAL_PEDIDO VALOR_TOTAL " +
                "FROM PEDIDO PED WHERE PED.ID IN (" + PEDIDOS_DO_CAIXA + ") AND PED.STATUS = " + TiposComum.PedidoStatus.CANCELADO.ordinal() + " " +
                "ORDER BY PED.NRO_PEDIDO",
                TiposComum.TipoCaixaItem.DEVOLUCAO),
        /**
         * COALESCE gives 0 while no closing item exists.
         */
        FECHAMENTO("SELECT COALESCE(SUM(CI.VALOR), 0) VALOR FROM CAIXA_ITEM CI WHERE CI.FK_CAIXA = ? AND CI.TIPO_PAGAMENTO = ?",
                TiposComum.TipoCaixaItem.FECHAMENTO);

        private final String mSQL;
        private final TiposComum.TipoCaixaItem mTipoItem;

        TipoSQL(String sql, TiposComum.TipoCaixaItem tipoItem) {
            mSQL = sql;
            mTipoItem = tipoItem;
        }
    }

    private int mCaixaId;

    public ConsultaCheckoutDetalhe() {
    }

    public ConsultaCheckoutDetalhe(int caixaId) {
        mCaixaId = caixaId;
    }

    @Override
    public String[] getSQL() {
        String[] sql = new String[TipoSQL.values().length];
        for (TipoSQL tipo : TipoSQL.values()) {
            sql[tipo.ordinal()] = tipo.mSQL;
        }
        return sql;
    }

    /**
     * The header takes the item type first; the others the register first.
     */
    @Override
    public Object[][] getParametros() {
        // Both arrays are sized by values().length, so a new constant gets a slot automatically.
        // It is bound as register then item type unless it is added to the CAIXA case. Example:
        // SANGRIAS for register 42 gets {42, SANGRIA ordinal}.
        Object[][] parametros = new Object[TipoSQL.values().length][];
        for (TipoSQL tipo : TipoSQL.values()) {
            parametros[tipo.ordinal()] = tipo == TipoSQL.CAIXA
                    ? new Object[]{tipo.mTipoItem.ordinal(), mCaixaId}
                    : new Object[]{mCaixaId, tipo.mTipoItem.ordinal()};
        }
        return parametros;
    }

    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, TipoSQL tipoSQL) {
        return dados.getRegistros(tipoSQL.ordinal());
    }
}
