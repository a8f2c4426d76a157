/*
 * Builds two statements for the sales summary: per-company totals followed by a grand-total row,
 * and sale values grouped by a date bucket for the chart. getSQL builds both strings and their
 * value arrays together, in the order of TipoAgrupamentoVendas, and getParametros reruns it so the
 * values match the current filters. The period comes either from a preset PeriodoConsulta, which
 * setPeriodoConsulta turns into dates, or from the dates set directly.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.vendas;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sales summary: by company (the active ones, then a total row with empresa_id 0) and by date for
 * the chart. Cancelled orders count apart from the sales.
 */
public class ConsultaVendasSintetico extends ConsultaVendasBase implements IConsultaPeriodoPersonalizado {

    /**
     * The order of getSQL, read back by ordinal.
     */
    public enum TipoAgrupamentoVendas {
        EMPRESA,
        DATA
    }

    /**
     * The first two %s are the id and name columns, %3$d the cancelled ordinal, %4$d the invoiced
     * ordinal, %5$d the ORDEM value, %6$s the order conditions inside the join, %7$s the company
     * condition and %8$s the GROUP BY. TICKET_MEDIO divides by NULLIF(count, 0), so a company with
     * no sales gets 0 rather than a division error. For example, 300.00 over 4 orders gives 75.00.
     */
    private static final String SQL_EMPRESA =
            "SELECT %s EMPRESA_ID, %s EMPRESA_FANTASIA, " +
            "COALESCE(SUM(IIF(PED.STATUS <> %3$d, PED.TOTAL_PEDIDO, 0)), 0) VENDAS_VALOR, " +
            "COALESCE(SUM(IIF(PED.STATUS = %4$d, PED.TOTAL_PEDIDO, 0)), 0) FATURAMENTO_VALOR, " +
            "COUNT(IIF(PED.STATUS <> %3$d, 1, NULL)) VENDAS_QUANTIDADE, " +
            "COALESCE(ROUND(SUM(IIF(PED.STATUS <> %3$d, PED.TOTAL_PEDIDO, 0)) * 1.0 / NULLIF(COUNT(IIF(PED.STATUS <> %3$d, 1, NULL)), 0), 2), 0) TICKET_MEDIO, " +
            "COALESCE(SUM(IIF(PED.STATUS = %3$d, PED.TOTAL_PEDIDO, 0)), 0) CANCELADOS_VALOR, " +
            "COUNT(IIF(PED.STATUS = %3$d, 1, NULL)) CANCELADOS_QUANTIDADE, %5$d ORDEM " +
            "FROM CADASTRO EMP " +
            "LEFT JOIN PEDIDO PED ON (PED.FK_EMPRESA = EMP.ID%6$s) " +
            "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S'%7$s %8$s";

    /**
     * The first %s is the date-bucket expression, %d the cancelled ordinal, then come the order
     * conditions and the company condition. The inner join keeps only orders of active company
     * records, and cancelled orders are never summed.
     */
    private static final String SQL_DATA =
            "SELECT %s DATA, SUM(PED.TOTAL_PEDIDO) VALOR " +
            "FROM PEDIDO PED " +
            "INNER JOIN CADASTRO EMP ON (EMP.ID = PED.FK_EMPRESA) " +
            "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S' AND PED.STATUS <> %d%s%s " +
            "GROUP BY 1 ORDER BY 1";

    /**
     * Null means getPeriodo uses the dates held by ConsultaVendasBase.
     */
    private TiposComum.PeriodoConsulta mPeriodoConsulta;
    private Date mDataIniPersonalizado;
    private Date mDataFimPersonalizado;

    /**
     * The statements' values, in the order getSQL writes their markers.
     */
    private transient Object[][] mParametros;

    @Override
    public String[] getSQL() {
        int cancelado = PedidoStatus.CANCELADO.ordinal();
        int ativo = TiposCadastro.CadastroStatus.ATIVO.ordinal();
        List<Object> empresa = new ArrayList<>();
        List<Object> data = new ArrayList<>();

        // EMPRESA: the orders' filters go in the join, so a company without sales still has its row
        List<Object> filtro = new ArrayList<>();
        String pedidos = getFiltroPedidos(getPeriodo(), filtro);
        String filtroEmpresa = getEmpresaId() == 0 ? "" : " AND EMP.ID = ?";
        String porEmpresa = String.format(SQL_EMPRESA, "EMP.ID", "EMP.FANTASIA", cancelado, PedidoStatus.FATURADO.ordinal(), 0, pedidos, filtroEmpresa, "GROUP BY EMP.ID, EMP.FANTASIA");
        // The total row uses 0 and 'Total' as id and name, ORDEM 1 and no GROUP BY, so its
        // aggregates run over all matched companies at once.
        String total = String.format(SQL_EMPRESA, "0", "CAST('Total' AS VARCHAR(80))", cancelado, PedidoStatus.FATURADO.ordinal(), 1, pedidos, filtroEmpresa, "");
        // Both halves of the UNION ALL carry the same markers, in the order join conditions,
        // EMP.STATUS, EMP.ID, so the values go in twice in that order.
        for (int i = 0; i < 2; i++) {
            empresa.addAll(filtro);
            empresa.add(ativo);
            if (getEmpresaId() != 0) {
                empresa.add(getEmpresaId());
            }
        }

        // DATA: the sales of each day, week, month or year of the chart's span
        data.add(ativo);
        // In SQL_DATA the EMP.STATUS marker comes before the order conditions, so ativo is added
        // before getFiltroPedidos fills data, and the company id goes after it.
        String pedidosData = getFiltroPedidos(getPeriodoData(TipoAgrupamentoVendas.DATA), data);
        if (getEmpresaId() != 0) {
            data.add(getEmpresaId());
        }
        // Reuses the company condition from the first statement; it names EMP, which this
        // statement joins too.
        String porData = String.format(SQL_DATA, ConsultaUtils.getCampoDataGrafico("PED.DATA_MOVIMENTACAO", mPeriodoConsulta), cancelado, pedidosData, filtroEmpresa);

        mParametros = new Object[][]{empresa.toArray(), data.toArray()};
        // ORDER BY 9, 2 DESC applies to the whole union. Column 9 is ORDEM, so the companies (0)
        // come before the total (1), and the companies sort by name, descending.
        return new String[]{porEmpresa + " UNION ALL " + total + " ORDER BY 9, 2 DESC", porData};
    }

    @Override
    public Object[][] getParametros() {
        getSQL();
        return mParametros;
    }

    /**
     * Resets to the DIA preset, whose setter also sets the base dates. The custom dates are
     * cleared afterwards, and a non-null preset does not read them.
     */
    @Override
    public void limparFiltros() {
        setEmpresaId(0);
        setClienteId(0);
        setSituacaoId(0);
        setPedidoOrigem(null);
        clearPedidoStatus();
        setPeriodoConsulta(TiposComum.PeriodoConsulta.DIA);
        setDataIniPersonalizado(null);
        setDataFimPersonalizado(null);
    }

    /**
     * The period of the figures (EMPRESA) or the longer one of the chart (DATA).
     */
    public PeriodoData getPeriodoData(TipoAgrupamentoVendas tipo) {
        // The true flag is passed only for DATA with a preset. With no preset, both groupings use
        // the same base dates.
        if (tipo == TipoAgrupamentoVendas.DATA && mPeriodoConsulta != null) {
            return ConsultaUtils.getDataFromPeriodoConsulta(mPeriodoConsulta, true);
        }
        return getPeriodo();
    }

    public PeriodoData getPeriodo() {
        // Without a preset, uses the base dates, whether set directly or by
        // setPeriodoConsulta(null).
        if (mPeriodoConsulta == null) {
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

    /**
     * A preset period sets the dates from it; null falls back to the custom dates.
     */
    @Override
    public void setPeriodoConsulta(TiposComum.PeriodoBase periodo) {
        // The cast throws ClassCastException for any other PeriodoBase, such as
        // PeriodoConsultaPonto.
        mPeriodoConsulta = (TiposComum.PeriodoConsulta) periodo;
        // getPeriodo reads mPeriodoConsulta, so the field has to be set before this line.
        PeriodoData periodoData = periodo != null ? getPeriodo() : new PeriodoData(getDataIniPersonalizado(), getDataFimPersonalizado());
        setDataIni(periodoData.getDataIni());
        setDataFim(periodoData.getDataFim());
    }

    @Override
    public boolean hasPeriodoPersonalizado() {
        // True when either custom bound is set, even while a preset is active.
        return getDataIniPersonalizado() != null || getDataFimPersonalizado() != null;
    }

    /**
     * Reads the result block by ordinal, which matches the order in which getSQL returns its
     * statements: EMPRESA 0, DATA 1.
     */
    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, TipoAgrupamentoVendas tipo) {
        return dados.getRegistros(tipo.ordinal());
    }
}
