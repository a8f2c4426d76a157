package br.com.renlavio.ceo.lib.model.consulta;

import java.io.Serializable;

/**
 * A report query: the statements the server runs, and its filters. It is handed between screens
 * as the "consulta" argument.
 */
public abstract class ConsultaBase implements Serializable {

    /**
     * The statements, read back from ConsultaResult.Dados in this order.
     */
    public abstract String[] getSQL();

    /**
     * The values of the statements' "?" markers, one array per statement; null where the SQL
     * holds its values itself.
     */
    public Object[][] getParametros() {
        return null;
    }

    public void limparFiltros() {
    }

    /**
     * The filters a report opens with: none but the ones a query sets beside limparFiltros.
     */
    public void setFiltrosPadrao() {
        limparFiltros();
    }

    /**
     * How many filters differ from those of consulta (the defaults); each query counts its own.
     */
    public int onGetFiltrosAlteradosCount(ConsultaBase consulta) {
        return 0;
    }
}
