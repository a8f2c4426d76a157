/*
 * Builds two statements, a per-company summary and a per-date balance, from the filters held here
 * and in the parent class. getSQL writes the SQL and, as it goes, collects the marker values into
 * mParametros; getParametros reruns getSQL so the values always match the current filters.
 * getFiltroParcelas returns the shared parcel conditions and appends their values to the list it
 * is handed, so each caller must add its own values around them in marker order. A preset period
 * overrides the stored dates; with none, the stored dates are used.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.contas;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.futura.lib.tipo.TiposComum.ContaOrigem;
import br.com.futura.lib.tipo.TiposComum.ParcelaStatus;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receivables and payables of the period: the parcels whose date (PeriodoTipo) falls in it, by
 * company (the active ones, then a total row with empresa_id 0) and status, and the balance
 * (to receive less to pay) of the same companies by date for the chart.
 */
public class ConsultaContasSintetico extends ConsultaContasBase implements IConsultaPeriodoPersonalizado {

    /**
     * The order of getSQL, read back by ordinal.
     */
    public enum TipoAgrupamentoContas {
        CONTAS_EMPRESA,
        CONTAS_DATA
    }

    /**
     * A parcel's total and status, as ConsultaContasDetalhe computes them (ContaStatus ordinals).
     */
    protected static final String TOTAL_PARCELA = "(CP.VALOR_PARCELA + CP.VALOR_MULTA + CP.VALOR_JUROS + CP.ACRESCIMO_FINANCEIRO - CP.VALOR_DESCONTO" +
            " + CP.TAXA_FINANCEIRA * IIF(CT.ORIGEM = " + ContaOrigem.RECEBER.ordinal() + ", -1, 1))";
    /**
     * A closed parcel counts as settled whatever its due date. An open parcel is overdue only when
     * its due date is before the current date, so one due today is still open.
     */
    protected static final String STATUS_PARCELA = "(CASE WHEN CP.STATUS = " + ParcelaStatus.FECHADO.ordinal() + " THEN " + ContaStatus.LIQUIDADA.ordinal() +
            " WHEN CP.DATA_VENCIMENTO < CURRENT_DATE THEN " + ContaStatus.VENCIDA.ordinal() + " ELSE " + ContaStatus.EM_ABERTO.ordinal() + " END)";

    /**
     * Slots 1 and 2 take the id and name expressions, 3 to 10 the eight sums, 11 the ORDEM number,
     * 12 the parcel conditions inside the subquery, 13 the company condition and 14 the GROUP BY.
     * The LEFT JOIN keeps companies without matching parcels, and COALESCE turns their sums into
     * 0.
     */
    private static final String SQL_EMPRESA = "SELECT %s EMPRESA_ID, %s EMPRESA_FANTASIA, " +
            "%3$s RECEBER_VALOR, %4$s RECEBER_EM_ABERTO, %5$s RECEBER_VENCIDO, %6$s RECEBER_LIQUIDADO, " +
            "%7$s PAGAR_VALOR, %8$s PAGAR_EM_ABERTO, %9$s PAGAR_VENCIDO, %10$s PAGAR_LIQUIDADO, %11$d ORDEM " +
            "FROM CADASTRO EMP LEFT JOIN (SELECT CT.FK_EMPRESA, CT.ORIGEM, " + TOTAL_PARCELA + " TOTAL, " + STATUS_PARCELA + " STATUS " +
            "FROM CONTA_PARCELA CP INNER JOIN CONTA CT ON (CT.ID = CP.FK_CONTA) WHERE %12$s) P ON (P.FK_EMPRESA = EMP.ID) " +
            "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S'%13$s %14$s";

    private TiposComum.PeriodoConsulta mPeriodoConsulta;
    private Date mDataIniPersonalizado;
    private Date mDataFimPersonalizado;

    /**
     * Filled by getSQL; being transient, it is not serialized with the query.
     */
    private transient Object[][] mParametros;

    @Override
    public String[] getSQL() {
        List<Object> empresa = new ArrayList<>();
        List<Object> filtro = new ArrayList<>();
        String parcelas = getFiltroParcelas(getPeriodo(), filtro);
        String filtroEmpresa = getEmpresaId() == 0 ? "" : " AND EMP.ID = ?";
        // Eight slots, four per origin: the origin's total, then one per status. The index is
        // origin ordinal times 4, plus 1, plus status ordinal. For origin 1 and status 2 that is 4
        // + 1 + 2 = 7, which lands in slot %10$s, labelled PAGAR_LIQUIDADO. The labels line up
        // only while both enums keep their current order and size.
        Object[] somas = new Object[8];
        for (ContaOrigem origem : ContaOrigem.values()) {
            int i = origem.ordinal() * 4;
            somas[i] = "COALESCE(SUM(IIF(P.ORIGEM = " + origem.ordinal() + ", P.TOTAL, 0)), 0)";
            for (ContaStatus status : ContaStatus.values()) {
                somas[i + 1 + status.ordinal()] = "COALESCE(SUM(IIF(P.ORIGEM = " + origem.ordinal() + " AND P.STATUS = " + status.ordinal() + ", P.TOTAL, 0)), 0)";
            }
        }
        List<Object> porEmpresa = new ArrayList<>();
        List<Object> total = new ArrayList<>();
        porEmpresa.add("EMP.ID");
        porEmpresa.add("EMP.FANTASIA");
        // The total row uses 0 as its id and gets no GROUP BY, so its sums run over every company
        // that passes the filters.
        total.add("0");
        total.add("CAST('Total' AS VARCHAR(80))");
        for (Object soma : somas) {
            porEmpresa.add(soma);
            total.add(soma);
        }
        // ORDEM 0 for company rows and 1 for the total row.
        porEmpresa.add(0);
        total.add(1);
        // Each half of the UNION ALL gets its own copy of the marker values, in text order: the
        // parcel filters inside the subquery, the active status, then the company. Example: with
        // only an account filter and a company set, empresa ends as {contaId, ATIVO, empresaId,
        // contaId, ATIVO, empresaId}.
        for (List<Object> args : new List[]{porEmpresa, total}) {
            args.add(parcelas);
            args.add(filtroEmpresa);
            args.add(args == porEmpresa ? "GROUP BY EMP.ID, EMP.FANTASIA" : "");
            empresa.addAll(filtro);
            empresa.add(TiposCadastro.CadastroStatus.ATIVO.ordinal());
            if (getEmpresaId() != 0) {
                empresa.add(getEmpresaId());
            }
        }

        // ATIVO is added before the string below, whose getFiltroParcelas call appends the filter
        // values after it, just as EMP.STATUS = ? comes first in the text. The chart uses the
        // CONTAS_DATA period. Receivables count positive and payables negative, summed per DATA.
        List<Object> data = new ArrayList<>();
        data.add(TiposCadastro.CadastroStatus.ATIVO.ordinal());
        String porData = "SELECT DATA, SUM(VALOR) VALOR FROM (SELECT " + ConsultaUtils.getCampoDataGrafico("(" + getCampoData() + ")", mPeriodoConsulta) + " DATA, " +
                TOTAL_PARCELA + " * IIF(CT.ORIGEM = " + ContaOrigem.RECEBER.ordinal() + ", 1, -1) VALOR " +
                "FROM CONTA_PARCELA CP INNER JOIN CONTA CT ON (CT.ID = CP.FK_CONTA) INNER JOIN CADASTRO EMP ON (EMP.ID = CT.FK_EMPRESA) " +
                "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S' AND " + getFiltroParcelas(getPeriodo(TipoAgrupamentoContas.CONTAS_DATA), data) +
                filtroEmpresa + ") GROUP BY 1 ORDER BY 1";
        // Added after the string so the company value follows the filter values, as its marker
        // does.
        if (getEmpresaId() != 0) {
            data.add(getEmpresaId());
        }

        mParametros = new Object[][]{empresa.toArray(), data.toArray()};
        // ORDER BY 11 is ORDEM, so company rows come before the total, and within a group rows are
        // sorted by name descending.
        return new String[]{String.format(SQL_EMPRESA, porEmpresa.toArray()) + " UNION ALL " + String.format(SQL_EMPRESA, total.toArray())
                + " ORDER BY 11, 2 DESC", porData};
    }

    @Override
    public Object[][] getParametros() {
        // Called only to refill mParametros.
        getSQL();
        return mParametros;
    }

    /**
     * The conditions on the parcels (CP) and their accounts (CT): the period on the PeriodoTipo's
     * date and the filters, their values added to parametros.
     */
    protected String getFiltroParcelas(PeriodoData periodo, List<Object> parametros) {
        // A filter at 0 or null adds neither a condition nor a value. Text and value are appended
        // together, so markers and values keep the same order.
        StringBuilder sb = new StringBuilder(getFiltroData(periodo));
        if (getCadastroId() != 0) {
            sb.append(" AND CT.FK_CADASTRO = ?");
            parametros.add(getCadastroId());
        }
        if (getContaId() != 0) {
            sb.append(" AND CT.ID = ?");
            parametros.add(getContaId());
        }
        if (getContaOrigem() != null) {
            sb.append(" AND CT.ORIGEM = ?");
            parametros.add(getContaOrigem().ordinal());
        }
        if (getContaSituacao() != null) {
            // LIQUIDADAS keeps closed parcels; any other non-null situation keeps those not
            // closed. Both cases bind the FECHADO ordinal.
            sb.append(getContaSituacao() == ContaSituacao.LIQUIDADAS ? " AND CP.STATUS = ?" : " AND CP.STATUS <> ?");
            parametros.add(ParcelaStatus.FECHADO.ordinal());
        }
        return sb.toString();
    }

    @Override
    public void limparFiltros() {
        // Defaults: every company; no cadastro, account, origin or situation filter; the due date
        // as the date field; and the DIA preset, which also sets the stored dates.
        setEmpresaId(0);
        setCadastroId(0);
        setContaId(0);
        setContaOrigem(null);
        setContaSituacao(null);
        setPeriodoTipo(PeriodoTipo.DATA_VENCIMENTO);
        setPeriodoConsulta(TiposComum.PeriodoConsulta.DIA);
        setDataIniPersonalizado(null);
        setDataFimPersonalizado(null);
    }

    /**
     * The period of the figures (CONTAS_EMPRESA) or the longer one of the chart (CONTAS_DATA).
     */
    public PeriodoData getPeriodo(TipoAgrupamentoContas tipo) {
        // Only the chart with a preset asks ConsultaUtils with true; without a preset both
        // groupings use the stored dates.
        if (tipo == TipoAgrupamentoContas.CONTAS_DATA && mPeriodoConsulta != null) {
            return ConsultaUtils.getDataFromPeriodoConsulta(mPeriodoConsulta, true);
        }
        return getPeriodo();
    }

    public PeriodoData getPeriodo() {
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
        // periodo must be a PeriodoConsulta or null, or the cast throws. The field is set first
        // because getPeriodo reads it. With null, the stored dates copy the custom ones, which may
        // themselves be null.
        mPeriodoConsulta = (TiposComum.PeriodoConsulta) periodo;
        PeriodoData periodoData = periodo != null ? getPeriodo() : new PeriodoData(getDataIniPersonalizado(), getDataFimPersonalizado());
        setDataIni(periodoData.getDataIni());
        setDataFim(periodoData.getDataFim());
    }

    @Override
    public boolean hasPeriodoPersonalizado() {
        // Either custom date alone is enough.
        return getDataIniPersonalizado() != null || getDataFimPersonalizado() != null;
    }

    public static ConsultaResult.Registros getRegistrosFromDados(ConsultaResult.Dados dados, TipoAgrupamentoContas tipo) {
        return dados.getRegistros(tipo.ordinal());
    }
}
