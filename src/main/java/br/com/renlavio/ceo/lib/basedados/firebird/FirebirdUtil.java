package br.com.renlavio.ceo.lib.basedados.firebird;

import br.com.renlavio.ceo.lib.geral.ConsultaUtils;

import java.util.Date;

/**
 * Builds Firebird WHERE conditions: each SetFiltro… adds one condition to filtro with AND.
 */
public class FirebirdUtil {

    public enum FiltroIntegerTipo {
        IGUAL
    }

    public enum FiltroStringTipo {
        IGUAL
    }

    public static String SetFiltro(String condicao, String filtro) {
        return (filtro == null || filtro.isEmpty()) ? "(" + condicao + ")" : filtro + " AND (" + condicao + ")";
    }

    /**
     * campo between the two days, both included; a null date leaves that side open, and two null
     * dates add no condition.
     */
    public static String SetFiltroData(String campo, String filtro, Date dataIni, Date dataFim) {
        if (dataIni != null && dataFim != null) {
            return SetFiltro(campo + " BETWEEN '" + ConsultaUtils.dateToStr(dataIni) + "' AND '" + ConsultaUtils.dateToStr(dataFim) + "'", filtro);
        }
        if (dataIni != null) {
            return SetFiltro(campo + " >= '" + ConsultaUtils.dateToStr(dataIni) + "'", filtro);
        }
        if (dataFim != null) {
            return SetFiltro(campo + " <= '" + ConsultaUtils.dateToStr(dataFim) + "'", filtro);
        }
        return filtro;
    }

    public static String SetFiltroInteger(String campo, String filtro, int valor, FiltroIntegerTipo tipo) {
        return SetFiltro(campo + " = " + valor, filtro);
    }

    public static String SetFiltroString(String campo, String filtro, String valor, FiltroStringTipo tipo) {
        return SetFiltro(campo + " = '" + valor.replace("'", "''") + "'", filtro);
    }
}
