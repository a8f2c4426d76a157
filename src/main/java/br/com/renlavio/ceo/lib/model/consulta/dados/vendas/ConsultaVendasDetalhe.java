/*
 * Builds three SQL statements for one order: the header with its related names and totals, the
 * item lines, and the cash entries tied to the order. The constructor stores the order id through
 * setPedidoId. getSQL substitutes that id for :PEDIDO_ID in each statement and returns them in
 * enum order. getRegistrosFromDados then picks a result set by TipoSQL ordinal, so the enum
 * constants and the array in getSQL must keep the same order.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.vendas;

import br.com.futura.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

public class ConsultaVendasDetalhe extends ConsultaVendasBase {

    private static final String PARAM_PEDIDO_ID = ":PEDIDO_ID";
    
    /**
     * Constant order is a contract: PEDIDO, PEDIDO_ITEM and PAGTOS_PDV have ordinals 0, 1 and 2,
     * matching their positions in the array built by getSQL.
     */
    public enum TipoSQL {
        /**
         * Only company and client are inner joins, so the header comes back only when both exist.
         * A missing carrier, salesperson, type, situation, price table, payment term or user gives
         * nulls instead. HORARIO_VENDA uses the closing time and falls back to the opening time.
         * Each percentage is 0 when TOTAL_PRODUTO is not positive, which avoids division by zero,
         * or when its own amount is not positive. A surcharge of 10 on products of 200 gives 10 ×
         * 100 / 200 = 5.
         */
        PEDIDO("" +
                "SELECT PED.ID, " +
                "       PED.NRO_PEDIDO, " +
                "       PED.STATUS, " +
                "       (EMP.ID)EMPRESA_ID, " +
                "       (EMP.FANTASIA)EMPRESA_FANTASIA, " +
                "       (CLI.ID)CLIENTE_ID, " +
                "       (CLI.FANTASIA)CLIENTE_FANTASIA, " +
                "       (TRANS.ID)TRANSPORTADORA_ID, " +
                "       (TRANS.FANTASIA)TRANSPORTADORA_FANTASIA, " +
                "       (VEND.ID)VENDEDOR_ID, " +
                "       (VEND.FANTASIA)VENDEDOR_FANTASIA, " +
                "       (VEXT.ID)VENDEDOR_EXT_ID, " +
                "       (VEXT.FANTASIA)VENDEDOR_EXT_FANTASIA, " +
                "       (TP.ID)TIPO_PEDIDO_ID, " +
                "       (TP.DESCRICAO)TIPO_PEDIDO_DESCRICAO, " +
                "       (SIT.ID)SITUACAO_ID, " +
                "       (SIT.DESCRICAO)SITUACAO_DESCRICAO, " +
                "       (TAB.ID)TABELA_ID, " +
                "       (TAB.DESCRICAO)TABELA_DESCRICAO, " +
                "       (FP.ID)FATURA_ID, " +
                "       (FP.DESCRICAO)FATURA_DESCRICAO, " +
                "       (USU.ID)USUARIO_ID, " +
                "       (USU.NOME)USUARIO_NOME, " +
                "       PED.SEU_NRO_PEDIDO, " +
                "       PED.CONTATO, " +
                "       PED.OBSERVACAO, " +
                "       PED.FRETE_POR_CONTA, " +
                "       PED.FINALIDADE_NFE, " +
                "       PED.DATA_EMISSAO, " +
                "       PED.DATA_PREVISAO, " +
                "       PED.DATA_SAIDA_ENTRADA, " +
                "       COALESCE(PED.DATA_HORA_FECHAMENTO, PED.DATA_HORA_ABERTURA) as HORARIO_VENDA, " +

                "       PED.TOTAL_ACRESCIMO, " +
                "       (IIF(PED.TOTAL_PRODUTO > 0, IIF(PED.TOTAL_ACRESCIMO > 0, (PED.TOTAL_ACRESCIMO * 100) / PED.TOTAL_PRODUTO, 0), 0))TOTAL_ACRESCIMO_PERCENTUAL, " +

                "       PED.TOTAL_DESCONTO, " +
                "       (IIF(PED.TOTAL_PRODUTO > 0, IIF(PED.TOTAL_DESCONTO > 0, (PED.TOTAL_DESCONTO * 100) / PED.TOTAL_PRODUTO, 0), 0))TOTAL_DESCONTO_PERCENTUAL, " +
                "       PED.TOTAL_SEGURO, " +
                "       PED.TOTAL_FRETE, " +
                "       PED.TOTAL_IPI, " +
                "       PED.TOTAL_SUBS_TRIB_VALOR, " +
                "       PED.TOTAL_FCP_ST_VALOR, " +
                "       PED.TOTAL_PRODUTO, " +
                "       PED.TOTAL_PEDIDO " +
                "FROM PEDIDO PED " +
                "INNER JOIN CADASTRO        EMP   ON (EMP.ID = PED.FK_EMPRESA) " +
                "INNER JOIN CADASTRO        CLI   ON (CLI.ID = PED.FK_CADASTRO) " +
                "LEFT  JOIN CADASTRO        TRANS ON (TRANS.ID = PED.FK_TRANSPORTADORA) " +
                "LEFT  JOIN CADASTRO        VEND  ON (VEND.ID = PED.FK_VENDEDOR) " +
                "LEFT  JOIN CADASTRO        VEXT  ON (VEXT.ID = PED.FK_VENDEDOR_EXTERNO) " +
                "LEFT  JOIN TIPO_PEDIDO     TP    ON (TP.ID = PED.FK_TIPO_PEDIDO) " +
                "LEFT  JOIN PEDIDO_SITUACAO SIT   ON (SIT.ID = PED.FK_PEDIDO_SITUACAO) " +
                "LEFT  JOIN TABELA_PRECO    TAB   ON (TAB.ID = PED.FK_TABELA_PRECO) " +
                "LEFT  JOIN FATURA_PRAZO    FP    ON (FP.ID = PED.FK_FATURA_PRAZO) " +
                "LEFT  JOIN SYS_USUARIO     USU   ON (USU.ID = PED.FK_USUARIO_PED) " +

                "WHERE (PED.ID = " + PARAM_PEDIDO_ID + ")" +

                ""),

        /**
         * The left join to barcodes keeps items whose product has no barcode. MAX with GROUP
         * BY keeps one barcode per item; TOTAL is left out of the grouping because it follows from
         * columns 2 and 3.
         */
        PEDIDO_ITEM("SELECT IT.SEQUENCIA, " +
                "       IT.QUANTIDADE, " +
                "       IT.VALOR_UNITARIO, " +
                "       (IT.QUANTIDADE * IT.VALOR_UNITARIO)TOTAL, " +
                "       (PRO.DESCRICAO)PRODUTO, " +
                "       PRO.REFERENCIA, " +
                "       MAX(PCBAR.CODIGO_BARRA)CODIGO_BARRA " +
                "FROM PEDIDO_ITEM IT " +
                "INNER JOIN PRODUTO PRO ON (PRO.ID = IT.FK_PRODUTO) " +
                "LEFT  JOIN PRODUTO_CODIGO_BARRA PCBAR ON (PRO.ID = PCBAR.FK_PRODUTO) " +
                "WHERE (IT.FK_PEDIDO = " + PARAM_PEDIDO_ID + ") " +
                "GROUP BY 1, 2, 3, 5, 6 " +
                "ORDER BY IT.SEQUENCIA"),

        /**
         * A cash entry that is a VENDA payment flowing out (SAIDA) is labelled TROCO. Every other
         * entry shows its payment type description followed by a colon. The inner join leaves out
         * entries whose payment type has no matching row.
         */
        PAGTOS_PDV(
                "SELECT " +
                "  (Case When ( (Cx.TIPO_PAGAMENTO = " + TiposComum.TipoCaixaItem.VENDA.ordinal() + " ) " +
                "                 and (Cx.ENTRADA_SAIDA  = " + TiposComum.MovimentoTipo.SAIDA.ordinal() + " ) )" +
                "   Then  ('TROCO') " +
                "   Else  (Tp.DESCRICAO||':') " +
                "    End)LKP_TIPO_PAGAMENTO , " +
                "    CX.VALOR " +
                "From CAIXA_ITEM CX " +
                "inner join TIPO_PAGAMENTO TP on (TP.ID = Cx.FK_TIPO_PAGAMENTO) " +
                "WHERE (CX.FK_PEDIDO = " + PARAM_PEDIDO_ID + ")"

        );

        private final String mSQL;

        TipoSQL(String sql) {
            mSQL = sql;
        }

        public String getSQL() {
            return mSQL;
        }
    }

    /**
     * The order id is the only filter state these statements use. It goes through String.valueOf,
     * so any int, zero and negatives included, is inserted as it is.
     */
    public ConsultaVendasDetalhe(int id) {
        setPedidoId(id);
    }

    /**
     * The three statements are rebuilt on every call from the current order id.
     */
    @Override
    public String[] getSQL() {
        return new String[] {
                getSQLPedido(),
                getSQLPedidoItem(),
                getSQLPgtosPdv()
        };
    }

    private String getSQLPedido() {
        return TipoSQL.PEDIDO.getSQL().replaceAll(PARAM_PEDIDO_ID, String.valueOf(getPedidoId()));
    }

    private String getSQLPedidoItem() {
        return TipoSQL.PEDIDO_ITEM.getSQL().replaceAll(PARAM_PEDIDO_ID, String.valueOf(getPedidoId()));
    }

    private String getSQLPgtosPdv() {
        return TipoSQL.PAGTOS_PDV.getSQL().replaceAll(PARAM_PEDIDO_ID, String.valueOf(getPedidoId()));
    }

    /**
     * Passing TipoSQL.PEDIDO_ITEM reads index 1, the result of the second statement in getSQL.
     */
    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, TipoSQL enumTipoSQL) {
        return dados.getRegistros(enumTipoSQL.ordinal());
    }

}
