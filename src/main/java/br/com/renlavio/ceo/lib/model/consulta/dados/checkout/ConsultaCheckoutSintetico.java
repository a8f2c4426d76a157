/*
 * Builds the two Firebird queries of a checkout summary: one row per active company with its
 * cash-register sales balance and its counts of open, closed and total registers, followed by a
 * 'Total' row, and a sales balance per payment type. The period comes either from a preset
 * PeriodoConsulta resolved through ConsultaUtils or from custom dates. Either way it is copied
 * into the inherited start and end dates that getFiltro reads. getSQL returns both statements in
 * TipoAgrupamentoCheckout order, and getRegistrosFromDados relies on that same order to pick a
 * result set by the enum's ordinal.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.checkout;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.futura.lib.tipo.TiposCaixa;
import br.com.renlavio.ceo.lib.basedados.firebird.FirebirdUtil;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.Date;

public class ConsultaCheckoutSintetico extends ConsultaCheckoutBase implements IConsultaPeriodoPersonalizado {

    /**
     * Placeholders inside the SQL templates. Every occurrence is replaced through replaceAll by
     * the filter built at call time.
     */
    private static final String PARAM_EMPRESA = ":EMPRESA";
    private static final String PARAM_FILTRO  = ":FILTRO";

    /**
     * Custom period bounds; they only reach the query dates when setPeriodoConsulta is called with
     * null.
     */
    private Date    mDataIniPersonalizado;
    private Date    mDataFimPersonalizado;

    /**
     * Preset period; null means the dates already set, directly or from the custom bounds, are
     * used as they are.
     */
    private TiposComum.PeriodoConsulta mPeriodoConsulta;

    /**
     * CHECKOUT_EMPRESA is an EXECUTE BLOCK. It loops over the companies matched by :EMPRESA in
     * descending name order and, for each one, runs a dynamic statement that sums that company's
     * sale items (entries positive, exits negative) and counts its registers. SUSPEND emits one
     * row per company, then a last row with EMPRESA_ID 0 named 'Total' carries the running sums;
     * balances 100 and 50 give rows 100, 50 and Total 150. Results bind to the INTO list by
     * position: value, registers without closing user, registers with one, all registers.
     */
    public enum TipoAgrupamentoCheckout {

        //Agrupamento pela empresa
        CHECKOUT_EMPRESA(
                    "EXECUTE BLOCK                  RETURNS (                                                                                                                                                " +
                    "\t\t\t\t                                                                                                                                                           " +
                    "\t\t\t\tEMPRESA_ID INTEGER,                                                                                                                                        " +
                    "\t\t\t\tEMPRESA_FANTASIA VARCHAR(80),                                                                                                                                            " +
                    "TOTAL_EMPRESAS D_MONETARIO,             " +
                    "QTD_CAIXAS INTEGER,             " +
                    "QTD_CAIXA_FECHADOS INTEGER,             " +
                    "QTD_CAIXA_ABERTOS INTEGER          " +
                    "\t\t\t\t)                                                                                                                                                                          " +
                    "AS                                                                                                                                                                                                     " +
                    "DECLARE TOTAL_EMPRESA D_MONETARIO = 0;                " +
                    "DECLARE QTD_CAIXA INTEGER = 0;                " +
                    "DECLARE QTD_CAIXA_FECHADO INTEGER = 0;                " +
                    "DECLARE QTD_CAIXA_ABERTO INTEGER = 0;   " +

                    "\t\t\t\tBEGIN                                                                                                                                                                          " +
                    "FOR SELECT EMP.ID, EMP.FANTASIA                                                                                                                                              " +
                    "FROM CADASTRO EMP                                                                                                                                                        " +
                    "WHERE " + PARAM_EMPRESA + "                                                                                                                                                           " +
                    "ORDER BY EMP.FANTASIA DESC                                                                                                                                               " +
                    "INTO EMPRESA_ID, EMPRESA_FANTASIA                                                                                                                                    " +
                    "DO                                                                                                                                                                       " +
                    "BEGIN                                                                                                                                                                                                                                                                                                                                           " +

                    "EXECUTE STATEMENT ('SELECT COALESCE(SUM(COALESCE(CXITEM.VALOR, 0)), 0)VALOR_TOTAL,                                             " +
                    "COALESCE(SUM(CASE WHEN CX.FK_FECHAMENTO_USUARIO IS NULL                                                               " +
                    "THEN 1                                                               " +
                    "ELSE 0                                                          " +
                    "END), 0)QTD_CAIXA_ABERTO,                                             " +
                    "COALESCE(SUM(CASE WHEN CX.FK_FECHAMENTO_USUARIO IS NOT NULL                                                               " +
                    "THEN 1                                                               " +
                    "ELSE 0                                                          " +
                    "END), 0)QTD_CAIXA_ABERTO,                                             " +
                    "COUNT(*)QUANTIDADE_TOTAL_CAIXA                                      " +

                    "FROM CAIXA CX                                      " +

                    "INNER JOIN CADASTRO EMP ON (EMP.ID = CX.FK_EMPRESA)                                      " +

                    "LEFT  JOIN (SELECT FK_CAIXA,                                                          " +

                    "SUM(CASE WHEN (ENTRADA_SAIDA = " + TiposCaixa.TipoMovimento.ENTRADA.ordinal() + ")                                                                  " +

                    "THEN (VALOR)                                                                   " +

                    "ELSE ((VALOR) * (-1))                                                              " +

                    "END) AS VALOR                                                   " +

                    "FROM CAIXA_ITEM                                                   " +

                    "WHERE TIPO_PAGAMENTO = " + br.com.futura.lib.tipo.TiposComum.TipoCaixaItem.VENDA.ordinal() + "                                                  " +

                    "GROUP BY 1) CXITEM ON (CX.ID = CXITEM.FK_CAIXA)                                      " +

                    "WHERE " + PARAM_FILTRO + " AND CX.FK_EMPRESA = ' || EMPRESA_ID ||'')                               " +

                    "INTO                                " +

                    "TOTAL_EMPRESAS, QTD_CAIXA_ABERTOS, QTD_CAIXA_FECHADOS, QTD_CAIXAS;                               " +

                    "TOTAL_EMPRESA = TOTAL_EMPRESAS + TOTAL_EMPRESA;                               " +

                    "QTD_CAIXA_ABERTO = QTD_CAIXA_ABERTO + QTD_CAIXA_ABERTOS;                               " +

                    "QTD_CAIXA_FECHADO = QTD_CAIXA_FECHADO + QTD_CAIXA_FECHADOS;                               " +

                    "QTD_CAIXA = QTD_CAIXA + QTD_CAIXAS;                                            " +

                    "SUSPEND;                                                                                                                                                                               " +

                    "END                                                                                                                                                                                                                                                                                                                                                           " +

                    "EMPRESA_ID = 0;                                                                                                                                                    " +

                    "EMPRESA_FANTASIA = 'Total';                " +

                    "TOTAL_EMPRESAS = TOTAL_EMPRESA;                " +

                    "QTD_CAIXA_ABERTOS = QTD_CAIXA_ABERTO;                " +

                    "QTD_CAIXA_FECHADOS = QTD_CAIXA_FECHADO;                " +
                    "QTD_CAIXAS = QTD_CAIXA;" +
                    "\t\t\t\tSUSPEND;                                                                                                                                                                                                                                                                                                                                         " +

                    "END                                                                                                                                                      "

        ),
        //Agrupamento por tipo de pagamento
        TIPO_PAGAMENTO(
                " SELECT   TPPAG.tipo as tipo,     " +

                    "CXITEM.TIPO_PAGAMENTO,   " +

                    "SUM(CASE WHEN (ENTRADA_SAIDA = " + TiposCaixa.TipoMovimento.ENTRADA.ordinal() + ")            " +

                    "THEN (VALOR)             " +

                    "ELSE ((VALOR) * (-1))        " +

                    "END) AS VALOR    " +

                    "FROM CAIXA CX   " +

                    "INNER JOIN CADASTRO   EMP       " +

                    "ON (CX.FK_EMPRESA = EMP.ID)   " +

                    "INNER JOIN CAIXA_ITEM CXITEM    " +

                    "ON (CXITEM.FK_CAIXA = CX.ID)   " +

                    "INNER JOIN TERMINAL TER         " +

                    "ON (TER.ID = CX.FK_TERMINAL)   " +

                    "INNER JOIN TIPO_PAGAMENTO TPPAG " +

                    "ON (CXITEM.FK_TIPO_PAGAMENTO = TPPAG.ID)   " +

                    "WHERE " + PARAM_FILTRO + " " +
                    "and CXITEM.tipo_pagamento = " + br.com.futura.lib.tipo.TiposComum.TipoCaixaItem.VENDA.ordinal() + " AND " + PARAM_EMPRESA +
                    "   " +

                    "group by 1,2   " +

                    "order by 3 desc");
        /**
         * In CHECKOUT_EMPRESA the sale items are grouped per register before the LEFT JOIN, so
         * each register adds one row, COUNT(*) counts registers, and a register with no sales adds
         * 0 through COALESCE. TIPO_PAGAMENTO instead inner-joins items, terminal and payment type,
         * so registers lacking any of them are left out. It sums items with exits negated, groups
         * by type and item kind, and sorts by that sum, highest first.
         */
        private final String mSQL;

        TipoAgrupamentoCheckout( String SQL ) {
            mSQL = SQL;
        }

        public String getSQL() {
            return mSQL;
        }
    }


    /**
     * Defaults to today as both start and end, and to company 0, which getFiltroEmpresa treats as
     * no company restriction.
     */
    public ConsultaCheckoutSintetico() {
        this(new Date(), new Date(), 0);
    }

    /**
     * Sets the inherited dates directly; no preset is stored, so getPeriodo returns these dates
     * until setPeriodoConsulta is called.
     */
    public ConsultaCheckoutSintetico(Date dataIni, Date dataFim, int empresaId) {
        setDataIni(dataIni);
        setDataFim(dataFim);
        setEmpresaId(empresaId);
    }

    @Override
    public String[] getSQL() {
        // Index 0 is the company grouping and index 1 the payment-type grouping, matching the
        // TipoAgrupamentoCheckout ordinals.
        return new String[]{getSQLAgrupamentoEmpresa(), getSQLAgrupamentoTipoPagamento()};
    }

    @Override
    public void limparFiltros() {
        setEmpresaId(0);
        setPeriodoConsulta(TiposComum.PeriodoConsulta.DIA);
        setDataIniPersonalizado(null);
        setDataFimPersonalizado(null);
        setCaixaStatus(null);
    }

    @Override
    public void setPeriodoConsulta(TiposComum.PeriodoBase periodoBase) {
        // The cast requires a PeriodoConsulta, and any other PeriodoBase subtype throws
        // ClassCastException. With null, the custom bounds, which may themselves be null, become
        // the query dates; otherwise getPeriodo resolves the preset and overwrites them.
        mPeriodoConsulta = (TiposComum.PeriodoConsulta) periodoBase;
        if(periodoBase != null){
            PeriodoData periodo = getPeriodo();
            setDataIni(periodo.getDataIni());
            setDataFim(periodo.getDataFim());
        } else {
            setDataIni(getDataIniPersonalizado());
            setDataFim(getDataFimPersonalizado());
        }
    }

    public PeriodoData getPeriodo() {
        // Without a preset, the current query dates are returned as they stand.
        if(mPeriodoConsulta == null){
            return new PeriodoData(getDataIni(), getDataFim());
        }
        return ConsultaUtils.getDataFromPeriodoConsulta(mPeriodoConsulta, false);
    }

    @Override
    public Date getDataIniPersonalizado() {
        return mDataIniPersonalizado;
    }

    @Override
    public void setDataIniPersonalizado(Date dataIniPersonalizado) {
        mDataIniPersonalizado = dataIniPersonalizado;
    }

    @Override
    public Date getDataFimPersonalizado() {
        return mDataFimPersonalizado;
    }

    @Override
    public void setDataFimPersonalizado(Date dataFimPersonalizado) {
        mDataFimPersonalizado = dataFimPersonalizado;
    }

    @Override
    public TiposComum.PeriodoConsulta getPeriodoConsulta() {
        return mPeriodoConsulta;
    }

    @Override
    public boolean hasPeriodoPersonalizado() {
        // True when either bound is set, so a custom period with only one end still counts.
        return (getDataIniPersonalizado() != null || getDataFimPersonalizado() != null);
    }

    @Override
    public void setFiltrosPadrao() {
        super.setFiltrosPadrao();
    }

    /**
     * This filter lands inside the quoted string of EXECUTE STATEMENT, so its single quotes are
     * doubled to survive the outer literal; a literal 'x' becomes ''x''. The company filter is
     * left as is because it sits in the block's own FOR SELECT.
     */
    private String getSQLAgrupamentoEmpresa(){
        return
            TipoAgrupamentoCheckout.CHECKOUT_EMPRESA.getSQL()
                    .replaceAll(PARAM_EMPRESA, getFiltroEmpresa())
                    .replaceAll(PARAM_FILTRO, getFiltro().replace("'", "''"));
    }

    /**
     * Both filters here are plain SQL in the WHERE clause, so no quote doubling is needed.
     */
    private String getSQLAgrupamentoTipoPagamento(){
        return
            TipoAgrupamentoCheckout.TIPO_PAGAMENTO.getSQL()
                    .replaceAll(PARAM_EMPRESA, getFiltroEmpresa())
                    .replaceAll(PARAM_FILTRO, getFiltro());
    }

    private String getFiltro() {
        String filtro;

        // Casting to DATE ignores the time of day of the opening, and the empty second argument
        // makes this the first condition.
        filtro = FirebirdUtil.SetFiltroData("CAST(CX.ABERTURA_DATA_HORA AS DATE)", "", getDataIni(), getDataFim());

        // FECHADO yields CX.FK_FECHAMENTO_USUARIO IS NOT NULL. Any other status yields the IS NULL
        // form, meaning registers with no closing user. A null status adds nothing.
        if (getCaixaStatus() != null) {
            filtro = FirebirdUtil.SetFiltro("CX.FK_FECHAMENTO_USUARIO IS " + (getCaixaStatus() == CaixaStatus.FECHADO ? "NOT" : "") + " NULL", filtro);
        }

        return filtro;
    }

    private String getFiltroEmpresa() {
        String filtro;

        // Only active records flagged CHK_EMPRESA = 'S' are treated as companies; each condition
        // is added onto the previous filter string.
        filtro = FirebirdUtil.SetFiltroInteger("EMP.STATUS", "", TiposCadastro.CadastroStatus.ATIVO.ordinal(), FirebirdUtil.FiltroIntegerTipo.IGUAL);

        filtro = FirebirdUtil.SetFiltroString("EMP.CHK_EMPRESA", filtro, "S", FirebirdUtil.FiltroStringTipo.IGUAL);

        // Zero means all companies, so the ID condition is added only for a non-zero ID.
        if (getEmpresaId() != 0) {
            filtro = FirebirdUtil.SetFiltroInteger("EMP.ID", filtro, getEmpresaId(), FirebirdUtil.FiltroIntegerTipo.IGUAL);
        }

        return filtro;
    }

    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, TipoAgrupamentoCheckout tipoAgrupamentoCheckout) {
        // Relies on the result sets arriving in getSQL order, so the enum ordinal is the index.
        return dados.getRegistros(tipoAgrupamentoCheckout.ordinal());
    }
}
