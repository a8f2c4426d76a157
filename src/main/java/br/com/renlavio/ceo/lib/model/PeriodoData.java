package br.com.renlavio.ceo.lib.model;

import java.util.Date;

/**
 * A period from dataIni to dataFim, both days included.
 */
public class PeriodoData {

    private final Date mDataIni;
    private final Date mDataFim;

    public PeriodoData(Date dataIni, Date dataFim) {
        mDataIni = dataIni;
        mDataFim = dataFim;
    }

    public Date getDataIni() {
        return mDataIni;
    }

    public Date getDataFim() {
        return mDataFim;
    }
}
