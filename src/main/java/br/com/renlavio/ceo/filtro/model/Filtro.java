package br.com.renlavio.ceo.filtro.model;

import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;

/**
 * What a filter screen works on: the query, the query with the default filters, and how many
 * filters differ from those.
 */
public class Filtro {

    private final ConsultaBase mConsulta;
    private final ConsultaBase mConsultaPadrao;
    private final int mFiltrosAlteradosCount;

    public Filtro(ConsultaBase consulta, ConsultaBase consultaPadrao) {
        mConsulta = consulta;
        mConsultaPadrao = consultaPadrao;
        mFiltrosAlteradosCount = consulta.onGetFiltrosAlteradosCount(consultaPadrao);
    }

    public ConsultaBase getConsulta() {
        return mConsulta;
    }

    public ConsultaBase getConsultaPadrao() {
        return mConsultaPadrao;
    }

    public int getFiltrosAlteradosCount() {
        return mFiltrosAlteradosCount;
    }
}
