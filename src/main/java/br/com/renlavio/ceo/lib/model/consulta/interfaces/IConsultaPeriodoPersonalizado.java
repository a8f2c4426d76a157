package br.com.renlavio.ceo.lib.model.consulta.interfaces;

import br.com.renlavio.ceo.lib.tipo.TiposComum;

import java.util.Date;

/**
 * A query whose period is a preset one (a tab) or, with a null preset, the custom dates.
 */
public interface IConsultaPeriodoPersonalizado extends IConsultaPeriodo {

    Date getDataIniPersonalizado();

    void setDataIniPersonalizado(Date dataIniPersonalizado);

    Date getDataFimPersonalizado();

    void setDataFimPersonalizado(Date dataFimPersonalizado);

    TiposComum.PeriodoBase getPeriodoConsulta();

    void setPeriodoConsulta(TiposComum.PeriodoBase periodo);

    boolean hasPeriodoPersonalizado();
}
