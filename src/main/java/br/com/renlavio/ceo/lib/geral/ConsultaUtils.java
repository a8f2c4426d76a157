package br.com.renlavio.ceo.lib.geral;

import br.com.renlavio.ceo.lib.basedados.firebird.FirebirdUtil;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConsultaUtils {

    private static final Locale LOCALE = new Locale("pt", "BR");

    /**
     * The period of a tab, from its first day up to today. grafico gives the longer span a chart
     * shows: 30 days, 12 weeks, 12 months or 5 years.
     */
    public static PeriodoData getDataFromPeriodoConsulta(TiposComum.PeriodoConsulta periodo, boolean grafico) {
        Calendar fim = Calendar.getInstance(LOCALE);
        Calendar ini = (Calendar) fim.clone();
        switch (periodo) {
            case DIA:
                ini.add(Calendar.DAY_OF_MONTH, grafico ? -29 : 0);
                break;
            case SEMANA:
                ini.set(Calendar.DAY_OF_WEEK, ini.getFirstDayOfWeek());
                ini.add(Calendar.WEEK_OF_YEAR, grafico ? -11 : 0);
                break;
            case MES:
                ini.set(Calendar.DAY_OF_MONTH, 1);
                ini.add(Calendar.MONTH, grafico ? -11 : 0);
                break;
            case ANO:
                ini.set(Calendar.DAY_OF_YEAR, 1);
                ini.add(Calendar.YEAR, grafico ? -4 : 0);
                break;
        }
        return new PeriodoData(ini.getTime(), fim.getTime());
    }

    public static String getFiltroPeriodo(String campo, PeriodoData periodo) {
        return getFiltroPeriodo(campo, periodo, false);
    }

    /**
     * campo within the period; executeStatement doubles the quotes for use inside an EXECUTE
     * STATEMENT string.
     */
    public static String getFiltroPeriodo(String campo, PeriodoData periodo, boolean executeStatement) {
        String filtro = FirebirdUtil.SetFiltroData(campo, "", periodo.getDataIni(), periodo.getDataFim());
        if (filtro.isEmpty()) {
            return "1 = 1";
        }
        return executeStatement ? filtro.replace("'", "''") : filtro;
    }

    /**
     * The first day of campo's day, week, month or year: the points of a report's chart. A custom
     * period (null) is charted by day.
     */
    public static String getCampoDataGrafico(String campo, TiposComum.PeriodoConsulta periodo) {
        switch (periodo == null ? TiposComum.PeriodoConsulta.DIA : periodo) {
            case SEMANA:
                return "DATEADD(-EXTRACT(WEEKDAY FROM " + campo + ") DAY TO " + campo + ")";
            case MES:
                return "DATEADD(1 - EXTRACT(DAY FROM " + campo + ") DAY TO " + campo + ")";
            case ANO:
                return "DATEADD(-EXTRACT(YEARDAY FROM " + campo + ") DAY TO " + campo + ")";
            default:
                return campo;
        }
    }

    public static String dateToStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", LOCALE).format(date);
    }

    /**
     * "dd/MM/yyyy", or "dd/MM/yyyy - dd/MM/yyyy" for more than one day.
     */
    public static String getPeriodoStr(Date dataIni, Date dataFim) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", LOCALE);
        String ini = dataIni != null ? sdf.format(dataIni) : "";
        String fim = dataFim != null ? sdf.format(dataFim) : "";
        return ini.equals(fim) ? ini : ini + " - " + fim;
    }

    public static float parseFloat(ConsultaResult.Registro registro, String campo) {
        Object valor = registro.get(campo);
        return valor == null ? 0f : Float.parseFloat(valor.toString());
    }

    /**
     * A date ("yyyy-MM-dd") or timestamp ("yyyy-MM-dd HH:mm:ss") field; null when empty.
     */
    public static Date parseDate(ConsultaResult.Registro registro, String campo) {
        Object valor = registro.get(campo);
        if (valor == null) {
            return null;
        }
        String str = valor.toString();
        try {
            return new SimpleDateFormat(str.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", LOCALE).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The constant whose ordinal the field holds; null when the field is null.
     */
    public static <T extends Enum<T>> T getEnum(ConsultaResult.Registro registro, String campo, Class<T> enumClass) {
        Object valor = registro.get(campo);
        return valor == null ? null : enumClass.getEnumConstants()[((Number) valor).intValue()];
    }

    public static boolean isRegistrosEmpty(ConsultaResult.Registros registros) {
        return registros == null || registros.isEmpty();
    }

    public static boolean isAllFieldsValid(ConsultaResult.Registro registro, String[] campos) {
        for (String campo : campos) {
            if (registro.get(campo) == null || registro.get(campo).toString().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new query of classe with the values of the fields it shares with consulta (same name and
     * type); lists are copied, so the two queries change apart.
     */
    public static <T extends ConsultaBase> T cloneConsulta(ConsultaBase consulta, Class<T> classe) throws Exception {
        T clone = classe.newInstance();
        for (Class<?> c = classe; c != ConsultaBase.class; c = c.getSuperclass()) {
            for (Field destino : c.getDeclaredFields()) {
                Field origem = findField(consulta.getClass(), destino.getName());
                if (Modifier.isStatic(destino.getModifiers()) || origem == null || origem.getType() != destino.getType()) {
                    continue;
                }
                origem.setAccessible(true);
                destino.setAccessible(true);
                Object valor = origem.get(consulta);
                destino.set(clone, valor instanceof ArrayList ? new ArrayList<>((ArrayList<?>) valor) : valor);
            }
        }
        return clone;
    }

    private static Field findField(Class<?> c, String nome) {
        for (; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(nome) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }
}
