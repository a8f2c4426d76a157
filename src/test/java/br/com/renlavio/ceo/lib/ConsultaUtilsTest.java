/*
 * Checks ConsultaUtils and the query objects without a server: the start and end dates each
 * PeriodoConsulta yields, the SQL period filter text, a null period falling back to custom dates,
 * and cloneConsulta copying the shared fields between two query classes. Dates are compared as the
 * text ConsultaUtils.dateToStr makes from them.
 */
package br.com.renlavio.ceo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.futura.lib.tipo.TiposComum.PedidoStatus;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSintetico;
import br.com.renlavio.ceo.lib.model.consulta.dados.produtos.ConsultaProdutoGrupoSubgruposDetalhe;
import br.com.renlavio.ceo.lib.tipo.TiposComum.PeriodoConsulta;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

public class ConsultaUtilsTest {

    /**
     * Uses the same text ConsultaUtils puts into its filters, so the checks compare what the SQL
     * would see rather than Date instances.
     */
    private static String dia(Date data) {
        return ConsultaUtils.dateToStr(data);
    }

    @Test
    public void periodosDasAbasTerminamHojeEComecamNoInicioDoPeriodo() {
        String hoje = dia(new Date());
        PeriodoData dia = ConsultaUtils.getDataFromPeriodoConsulta(PeriodoConsulta.DIA, false);
        assertEquals(hoje, dia(dia.getDataIni()));
        assertEquals(hoje, dia(dia.getDataFim()));
        // Month periods start on day 01 and year periods on 01-01, checked by the end of the date
        // text.
        assertTrue(dia(ConsultaUtils.getDataFromPeriodoConsulta(PeriodoConsulta.MES, false).getDataIni()).endsWith("-01"));
        assertTrue(dia(ConsultaUtils.getDataFromPeriodoConsulta(PeriodoConsulta.ANO, false).getDataIni()).endsWith("-01-01"));
        Calendar semana = Calendar.getInstance();
        semana.setTime(ConsultaUtils.getDataFromPeriodoConsulta(PeriodoConsulta.SEMANA, false).getDataIni());
        // The week period starts on a Sunday, read through a Calendar in the default time zone.
        assertEquals(Calendar.SUNDAY, semana.get(Calendar.DAY_OF_WEEK));
        // the chart's span is longer: 30 days for DIA
        Calendar grafico = Calendar.getInstance();
        // With the chart flag set, DIA spans 30 days ending today, so it starts 29 days back:
        // today the 30th gives a start on the 1st.
        grafico.add(Calendar.DAY_OF_MONTH, -29);
        assertEquals(dia(grafico.getTime()), dia(ConsultaUtils.getDataFromPeriodoConsulta(PeriodoConsulta.DIA, true).getDataIni()));
    }

    @Test
    public void filtroDePeriodoDentroDeExecuteStatementDobraAsAspas() {
        Date data = new Date();
        String d = dia(data);
        assertEquals("(X BETWEEN '" + d + "' AND '" + d + "')", ConsultaUtils.getFiltroPeriodo("X", new PeriodoData(data, data)));
        // With true each quote is doubled, as needed when the filter text sits inside a quoted
        // EXECUTE STATEMENT string.
        assertEquals("(X BETWEEN ''" + d + "'' AND ''" + d + "'')", ConsultaUtils.getFiltroPeriodo("X", new PeriodoData(data, data), true));
        // A missing end date leaves only a lower bound.
        assertEquals("(X >= '" + d + "')", ConsultaUtils.getFiltroPeriodo("X", new PeriodoData(data, null)));
        // With neither date the filter is the always-true condition, not an empty string.
        assertEquals("1 = 1", ConsultaUtils.getFiltroPeriodo("X", new PeriodoData(null, null)));
    }

    @Test
    public void periodoNuloUsaAsDatasPersonalizadas() {
        ConsultaCheckoutSintetico consulta = new ConsultaCheckoutSintetico();
        consulta.setFiltrosPadrao();
        // setFiltrosPadrao picks DIA as the default period.
        assertEquals(PeriodoConsulta.DIA, consulta.getPeriodoConsulta());
        Calendar ini = Calendar.getInstance();
        ini.add(Calendar.DAY_OF_MONTH, -3);
        consulta.setDataIniPersonalizado(ini.getTime());
        // Clearing the period makes the query custom, so getDataIni returns the custom start and
        // getDataFim stays null because no custom end was set.
        consulta.setPeriodoConsulta(null);
        assertTrue(consulta.hasPeriodoPersonalizado());
        assertEquals(ini.getTime(), consulta.getDataIni());
        assertNull(consulta.getDataFim());
    }

    @Test
    public void cloneConsultaCopiaOsCamposComunsEmNovaLista() throws Exception {
        ConsultaProdutoGrupoSintetico sintetico = new ConsultaProdutoGrupoSintetico();
        sintetico.setFiltrosPadrao();
        sintetico.setEmpresaId(2);
        sintetico.setPeriodoConsulta(PeriodoConsulta.MES);
        // Copies from a synthetic query into a detail query of another class; the company, period,
        // start date and status list must carry over.
        ConsultaProdutoGrupoSubgruposDetalhe detalhe = ConsultaUtils.cloneConsulta(sintetico, ConsultaProdutoGrupoSubgruposDetalhe.class);
        assertEquals(2, detalhe.getEmpresaId());
        assertEquals(PeriodoConsulta.MES, detalhe.getPeriodoConsulta());
        assertEquals(sintetico.getDataIni(), detalhe.getDataIni());
        assertEquals(sintetico.getPedidoStatus(), detalhe.getPedidoStatus());
        // Adding to the copy leaves the original with the two statuses setFiltrosPadrao gave it,
        // so the clone holds its own list, not a shared one.
        detalhe.addPedidoStatus(PedidoStatus.CANCELADO);
        assertEquals(2, sintetico.getPedidoStatus().size());
    }
}
