package br.com.renlavio.ceo.lib.model.consulta;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server's answer: one Registros per statement of the query.
 */
public class ConsultaResult {

    private final Dados mDados;

    public ConsultaResult(Dados dados) {
        mDados = dados;
    }

    public Dados getDados() {
        return mDados;
    }

    public static class Dados extends ArrayList<Registros> {

        public Registros getRegistros(int index) {
            return get(index);
        }

        public Registros getRegistros() {
            return getRegistros(0);
        }
    }

    public static class Registros extends ArrayList<Registro> {
    }

    /**
     * A row: column label in lower case to value (Integer, Long, Double, String or null; dates as
     * "yyyy-MM-dd" and timestamps as "yyyy-MM-dd HH:mm:ss").
     */
    public static class Registro extends HashMap<String, Object> {
    }
}
