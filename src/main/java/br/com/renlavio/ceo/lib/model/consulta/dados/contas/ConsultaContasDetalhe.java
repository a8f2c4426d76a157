/*
 * Loads the full details of one account: its header row with company, counterpart, payment term,
 * status and totals, and its list of installments with each one's total, status and remaining
 * balance. Both statements share one filter, CT.ID equal to the account ID, which works because
 * each template aliases CONTA as CT. getSQL returns them in TipoSQL order, and
 * getRegistrosFromDados reads results back by that ordinal.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.contas;

import br.com.futura.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.basedados.firebird.FirebirdUtil;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

public class ConsultaContasDetalhe extends ConsultaContasBase {

    private static final String PARAM_FILTRO  = ":FILTRO";

    /**
     * In CONTA, the inner query adds to each filtered account the due date of its earliest
     * installment that is not FECHADO, or null when all are closed. STATUS is LIQUIDADA when the
     * balance is 0 or less, VENCIDA when that due date is before today, and EM_ABERTO otherwise.
     * TOTAL_CONTA adds penalty, interest and surcharge, subtracts discount, and adds the financial
     * fee, negated for RECEBER: nominal 100 with a fee of 5 gives 95 to receive and 105 to pay.
     * Inner joins drop an account lacking company, counterpart or payment term.
     */
    public enum TipoSQL {

        //sql dos dados da conta
        CONTA(
                "SELECT CTA.ORIGEM,        " +

                        "CTA.DOCUMENTO,        " +

                        "CTA.DATA_EMISSAO,        " +

                        "CTA.HISTORICO,        " +

                        "CTA.DATA_VENCIMENTO,        " +

                        "(EMP.ID)EMPRESA_ID,         " +

                        "(EMP.FANTASIA)EMPRESA_FANTASIA,         " +

                        "(CAD.ID)CADASTRO_ID,         " +

                        "(CAD.FANTASIA)CADASTRO_FANTASIA,        " +

                        "(FP.ID)FATURA_ID,         " +

                        "(FP.DESCRICAO)FATURA_DESCRICAO,                  " +

                        "(CASE WHEN (CTA.SALDO <= 0) THEN " + ContaStatus.LIQUIDADA.ordinal() + "              " +
                        "WHEN (CTA.DATA_VENCIMENTO < CURRENT_DATE) THEN " + ContaStatus.VENCIDA.ordinal() + "              " +
                        "ELSE " + ConsultaContasBase.ContaStatus.EM_ABERTO.ordinal() + "         " +

                        "END)STATUS,         " +
                        "(CTA.TOTAL_NOMINAL         " +
                        "+ CTA.TOTAL_MULTA         " +
                        "+ CTA.TOTAL_JUROS         " +
                        "+ CTA.TOTAL_ACRESCIMO         " +
                        "- CTA.TOTAL_DESCONTO         " +
                        "+ CTA.TOTAL_TAXA_FINANCEIRA * IIF(CTA.ORIGEM = " + TiposComum.ContaOrigem.RECEBER.ordinal() + ", -1, 1))TOTAL_CONTA,        " +

                        "CTA.TOTAL_NOMINAL,        " +

                        "CTA.TOTAL_ACRESCIMO,        " +

                        "CTA.TOTAL_DESCONTO,        " +

                        "CTA.TOTAL_MULTA,        " +

                        "CTA.TOTAL_JUROS,        " +

                        "CTA.TOTAL_TAXA_FINANCEIRA,        " +

                        "CTA.TOTAL_PAGO,        " +

                        "CTA.SALDO " +

                        "FROM " +

                        "(SELECT CT.*,              " +

                        "(SELECT FIRST 1 CPA.DATA_VENCIMENTO                " +

                        "FROM CONTA_PARCELA CPA                " +

                        "WHERE CPA.FK_CONTA = CT.ID AND CPA.STATUS <> " + TiposComum.ParcelaStatus.FECHADO.ordinal() + "               " +

                        "ORDER BY CPA.DATA_VENCIMENTO ASC)DATA_VENCIMENTO       " +
                        "FROM CONTA CT       " +
                        "WHERE " + PARAM_FILTRO + ") CTA " +
                        "INNER JOIN CADASTRO     EMP ON (EMP.ID = CTA.FK_EMPRESA) " +

                        "INNER JOIN CADASTRO     CAD ON (CAD.ID = CTA.FK_CADASTRO) " +

                        "INNER JOIN FATURA_PRAZO FP  ON (FP.ID = CTA.FK_FATURA_PRAZO)"),

    //sql para a lista da parcela
    CONTA_PARCELA(
            "SELECT CTP.*,        " +
                    "(CTP.TOTAL_PARCELA - CTP.VALOR_PAGO)SALDO " +

                    "FROM" +

                    "(SELECT CP.DOCUMENTO,             " +

                    "CP.VALOR_PAGO,             " +

                    "CP.DATA_VENCIMENTO,             " +

                    "(CP.VALOR_PARCELA              " +

                    "+ CP.VALOR_MULTA              " +

                    "+ CP.VALOR_JUROS              " +

                    "+ CP.ACRESCIMO_FINANCEIRO              " +

                    "- CP.VALOR_DESCONTO              " +

                    "+ CP.TAXA_FINANCEIRA * IIF(CT.ORIGEM = " + TiposComum.ContaOrigem.RECEBER.ordinal() + ", -1, 1))TOTAL_PARCELA,             " +

                    "(CASE WHEN (CP.STATUS = " + TiposComum.ParcelaStatus.FECHADO.ordinal() + ") THEN " + ContaStatus.LIQUIDADA.ordinal() + "                   " +
                    "WHEN (CP.DATA_VENCIMENTO < CURRENT_DATE) THEN " + ContaStatus.VENCIDA.ordinal() + "                   " +
                    "ELSE " + ContaStatus.EM_ABERTO.ordinal() + "              " +

                    "END)STATUS      " +
                    "FROM CONTA_PARCELA CP      " +
                    "INNER JOIN CONTA CT ON (CT.ID = CP.FK_CONTA)      " +
                    "WHERE " + PARAM_FILTRO + "      " +
                    "ORDER BY 3, 1) CTP");

        /**
         * CONTA_PARCELA computes each installment's total the same way as the account total, and
         * takes its status from the installment itself: FECHADO means LIQUIDADA, a past due date
         * means VENCIDA, and anything else EM_ABERTO. The outer query adds SALDO as total minus
         * amount paid, so a total of 120 with 50 paid leaves 70. Rows are ordered by due date,
         * then document.
         */
        private final String mSQL;

        TipoSQL( String SQL ) {
            mSQL = SQL;
        }

        public String getSQL() {
            return mSQL;
        }
    }

    /**
     * Leaves the account ID at 0 until setContaId is called.
     */
    public ConsultaContasDetalhe() {

    }

    public ConsultaContasDetalhe(int contaId) {
        this();
        setContaId(contaId);
    }

    @Override
    public String[] getSQL() {
        // Index 0 is the account row and index 1 the installments, matching the TipoSQL ordinals.
        return new String[]{getSQLConta(), getSQLContaParcela()};
    }

    private String getSQLConta() {
        return TipoSQL.CONTA.getSQL().replaceAll(PARAM_FILTRO, getFiltro());
    }

    private String getSQLContaParcela() {
        return TipoSQL.CONTA_PARCELA.getSQL().replaceAll(PARAM_FILTRO, getFiltro());
    }

    private String getFiltro() {
        // No zero check is made before adding the ID condition, unlike the company filter in the
        // checkout query.
        String filtro = "";

        filtro = FirebirdUtil.SetFiltroInteger("CT.ID", filtro, getContaId(), FirebirdUtil.FiltroIntegerTipo.IGUAL);

        return filtro;
    }

    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, ConsultaContasDetalhe.TipoSQL tipoSQL) {
        // Picks a result set by the TipoSQL ordinal, so the constants must stay in getSQL order.
        return dados.getRegistros(tipoSQL.ordinal());
    }

}
