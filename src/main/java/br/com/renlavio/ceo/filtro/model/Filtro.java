package br.com.renlavio.ceo.filtro.model;

import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;

/**
 * What a filter screen works on: the query, and how many of its filters differ from the query
 * with the default filters.
 */
public class Filtro {

    private final ConsultaBase mConsulta;
    private final int mFiltrosAlteradosCount;

    public Filtro(ConsultaBase consulta, ConsultaBase consultaPadrao) {
        mConsulta = consulta;
        mFiltrosAlteradosCount = consulta.onGetFiltrosAlteradosCount(consultaPadrao);
    }

    public ConsultaBase getConsulta() {
        return mConsulta;
    }

    public int getFiltrosAlteradosCount() {
        return mFiltrosAlteradosCount;
    }
}
