/*
 * Counts the employees of each active company by state on one day, plus a total row, in one UNION
 * ALL statement. SQL_FUNCIONARIOS gives each employee a state, getSQL wraps it in per-company
 * counts, and getParametros binds the subquery's values once per half of the union. The day is the
 * stored end date, which setPeriodoConsulta fills from the preset or from the custom dates.
 */
package br.com.renlavio.ceo.lib.model.consulta.dados.ponto;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.FiltroCampo;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.interfaces.IConsultaPeriodoPersonalizado;
import br.com.renlavio.ceo.lib.tipo.TiposComum;
import br.com.renlavio.ceo.lib.tipo.TiposComum.GrupoColaboradorTipo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The employees of the active companies by their state on the period's last day: on vacation,
 * leave or a day off when an absence covers it, else by their clock marks (none: not arrived, an
 * odd number: working, an even one: resting). One row per company, then a total row (empresa_id 0).
 */
public class ConsultaPontoSintetico extends ConsultaBase implements IConsultaPeriodoPersonalizado {

    public static final String FILTRO_KEY_EMPRESA_ID = "empresa_id";
    public static final String FILTRO_KEY_DATA_INI   = "data_ini";
    public static final String FILTRO_KEY_DATA_FIM   = "data_fim";

    /**
     * The order of getSQL, read back by ordinal.
     */
    public enum TipoAgrupamentoPonto {
        EMPRESA
    }

    /**
     * Each employee with the GrupoColaboradorTipo ordinal of its state ("?": the day five times and
     * the states NAO_CHEGOU, TRABALHANDO and EM_DESCANSO).
     */
    protected static final String SQL_FUNCIONARIOS = "SELECT F.ID, F.NOME, F.FK_EMPRESA, " +
            "COALESCE((SELECT FIRST 1 A.TIPO FROM FUNCIONARIO_AUSENCIA A WHERE A.FK_FUNCIONARIO = F.ID AND CAST(? AS DATE) BETWEEN A.DATA_INI AND A.DATA_FIM), " +
            "(SELECT IIF(COUNT(*) = 0, CAST(? AS SMALLINT), IIF(MOD(COUNT(*), 2) = 1, CAST(? AS SMALLINT), CAST(? AS SMALLINT))) FROM PONTO_MARCACAO M " +
            "WHERE M.FK_FUNCIONARIO = F.ID AND CAST(M.DATA_HORA AS DATE) = CAST(? AS DATE))) GRUPO " +
            "FROM FUNCIONARIO F";

    @FiltroCampo(key = FILTRO_KEY_EMPRESA_ID)
    private int mEmpresaId;

    @FiltroCampo(key = FILTRO_KEY_DATA_INI)
    private Date mDataIni;

    @FiltroCampo(key = FILTRO_KEY_DATA_FIM)
    private Date mDataFim;

    private TiposComum.PeriodoConsultaPonto mPeriodoConsulta;
    private Date mDataIniPersonalizado;
    private Date mDataFimPersonalizado;

    @Override
    public String[] getSQL() {
        // Because of the LEFT JOIN, COUNT(P.ID) gives 0 for a company with no employees. COUNT
        // skips NULL, so each IIF below counts only the rows of its grupo.
        StringBuilder somas = new StringBuilder("COUNT(P.ID) TOTAL_FUNCIONARIOS");
        // Indexed by grupo ordinal: ordinal 0 is labelled TOTAL_TRABALHANDO, 1 TOTAL_DESCANSO, and
        // so on. A seventh GrupoColaboradorTipo constant would run past the array.
        String[] campos = {"TOTAL_TRABALHANDO", "TOTAL_DESCANSO", "TOTAL_NAO_CHEGARAM", "TOTAL_FOLGA", "TOTAL_AFASTAMENTO", "TOTAL_FERIAS"};
        for (GrupoColaboradorTipo grupo : GrupoColaboradorTipo.values()) {
            somas.append(", COUNT(IIF(P.GRUPO = ").append(grupo.ordinal()).append(", 1, NULL)) ").append(campos[grupo.ordinal()]);
        }
        // The slots take the id expression, the name expression, the ORDEM number and the GROUP
        // BY. With six grupos the columns are id, name, total, six counts and ORDEM, so ORDEM is
        // column 10 in the ORDER BY below.
        String sql = "SELECT %s EMPRESA_ID, %s EMPRESA_FANTASIA, " + somas + ", %d ORDEM " +
                "FROM CADASTRO EMP LEFT JOIN (" + SQL_FUNCIONARIOS + ") P ON (P.FK_EMPRESA = EMP.ID) " +
                "WHERE EMP.STATUS = ? AND EMP.CHK_EMPRESA = 'S'" + (mEmpresaId == 0 ? "" : " AND EMP.ID = ?") + " %s";
        // The total half uses 0 as its id and no GROUP BY, so it counts over every company that
        // passes. ORDEM 1 puts it after the company rows.
        return new String[]{String.format(sql, "EMP.ID", "EMP.FANTASIA", 0, "GROUP BY EMP.ID, EMP.FANTASIA") + " UNION ALL "
                + String.format(sql, "0", "CAST('Total' AS VARCHAR(80))", 1, "") + " ORDER BY 10, 2 DESC"};
    }

    @Override
    public Object[][] getParametros() {
        List<Object> parametros = new ArrayList<>();
        // Two rounds, one per half of the UNION ALL, each in marker order: the subquery's five
        // values, the active status, then the company when one is set.
        for (int i = 0; i < 2; i++) {
            addParametrosFuncionarios(parametros);
            parametros.add(TiposCadastro.CadastroStatus.ATIVO.ordinal());
            if (mEmpresaId != 0) {
                parametros.add(mEmpresaId);
            }
        }
        return new Object[][]{parametros.toArray()};
    }

    /**
     * The values of SQL_FUNCIONARIOS: the state is the one of the period's last day.
     */
    protected void addParametrosFuncionarios(List<Object> parametros) {
        // A null end date falls back to today. The values follow the subquery's markers: the day
        // for the absence check, the states for zero, odd and even marks, then the day again for
        // the marks. Example: with three marks that day and no absence, MOD(3, 2) = 1 gives
        // TRABALHANDO; with none, the result is NAO_CHEGOU.
        String dia = ConsultaUtils.dateToStr(mDataFim != null ? mDataFim : new Date());
        parametros.add(dia);
        parametros.add(GrupoColaboradorTipo.NAO_CHEGOU.ordinal());
        parametros.add(GrupoColaboradorTipo.TRABALHANDO.ordinal());
        parametros.add(GrupoColaboradorTipo.EM_DESCANSO.ordinal());
        parametros.add(dia);
    }

    @Override
    public void limparFiltros() {
        // The HOJE preset also sets both stored dates. The custom dates are cleared afterwards,
        // and the preset does not read them.
        setEmpresaId(0);
        setPeriodoConsulta(TiposComum.PeriodoConsultaPonto.HOJE);
        setDataIniPersonalizado(null);
        setDataFimPersonalizado(null);
    }

    @Override
    public int onGetFiltrosAlteradosCount(ConsultaBase consulta) {
        // consulta must be a ConsultaPontoSintetico. Only the company is compared, adding 1 when
        // it differs.
        return super.onGetFiltrosAlteradosCount(consulta) + (mEmpresaId != ((ConsultaPontoSintetico) consulta).mEmpresaId ? 1 : 0);
    }

    public PeriodoData getPeriodoData(TipoAgrupamentoPonto tipo) {
        if (mPeriodoConsulta == null) {
            return new PeriodoData(mDataIni, mDataFim);
        }
        // The preset's ordinal is the number of days back from today: ordinal 0 is today, 1 is
        // yesterday. Both ends are the same instant, at the current time of day.
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, -mPeriodoConsulta.ordinal());
        return new PeriodoData(dia.getTime(), dia.getTime());
    }

    public int getEmpresaId() {
        return mEmpresaId;
    }

    public void setEmpresaId(int empresaId) {
        mEmpresaId = empresaId;
    }

    @Override
    public Date getDataIni() {
        return mDataIni;
    }

    @Override
    public void setDataIni(Date dataIni) {
        mDataIni = dataIni;
    }

    @Override
    public Date getDataFim() {
        return mDataFim;
    }

    @Override
    public void setDataFim(Date dataFim) {
        mDataFim = dataFim;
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
    public TiposComum.PeriodoConsultaPonto getPeriodoConsulta() {
        return mPeriodoConsulta;
    }

    /**
     * A preset period (today, yesterday) sets the dates from it; null falls back to the custom
     * dates.
     */
    @Override
    public void setPeriodoConsulta(TiposComum.PeriodoBase periodo) {
        // periodo must be a PeriodoConsultaPonto or null, or the cast throws. The field is set
        // first because getPeriodoData reads it. With null, the stored dates copy the custom ones.
        mPeriodoConsulta = (TiposComum.PeriodoConsultaPonto) periodo;
        PeriodoData periodoData = periodo != null ? getPeriodoData(TipoAgrupamentoPonto.EMPRESA) : new PeriodoData(mDataIniPersonalizado, mDataFimPersonalizado);
        setDataIni(periodoData.getDataIni());
        setDataFim(periodoData.getDataFim());
    }

    @Override
    public boolean hasPeriodoPersonalizado() {
        // Either custom date alone is enough.
        return mDataIniPersonalizado != null || mDataFimPersonalizado != null;
    }
}
