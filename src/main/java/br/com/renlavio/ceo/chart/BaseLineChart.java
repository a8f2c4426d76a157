package br.com.renlavio.ceo.chart;

import android.content.Context;
import android.util.AttributeSet;

import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.PeriodoData;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;
import br.com.renlavio.ceo.lib.tipo.TiposComum;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The value ("valor") of each day, week, month or year of a period, rows by their "data" (the
 * first day of each); the points without a row are 0.
 */
public class BaseLineChart extends LineChart {

    public BaseLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ConsultaResult.Registros registros, PeriodoData periodoData, TiposComum.PeriodoConsulta periodoConsulta) {
        Map<String, Float> valores = new HashMap<>();
        for (ConsultaResult.Registro registro : registros) {
            valores.put(String.valueOf(registro.get("data")), ConsultaUtils.parseFloat(registro, "valor"));
        }
        int campo = periodoConsulta == TiposComum.PeriodoConsulta.SEMANA ? Calendar.WEEK_OF_YEAR
                : periodoConsulta == TiposComum.PeriodoConsulta.MES ? Calendar.MONTH
                : periodoConsulta == TiposComum.PeriodoConsulta.ANO ? Calendar.YEAR : Calendar.DAY_OF_MONTH;
        Calendar dia = Calendar.getInstance();
        dia.setTime(periodoData.getDataIni() != null ? periodoData.getDataIni() : new Date());
        // the first point is the start of the bucket the period starts in, as the rows' "data"
        if (campo == Calendar.WEEK_OF_YEAR) {
            dia.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - dia.get(Calendar.DAY_OF_WEEK));
        } else if (campo != Calendar.DAY_OF_MONTH) {
            dia.set(Calendar.DAY_OF_MONTH, 1);
            if (campo == Calendar.YEAR) {
                dia.set(Calendar.MONTH, Calendar.JANUARY);
            }
        }
        String fim = ConsultaUtils.dateToStr(periodoData.getDataFim() != null ? periodoData.getDataFim() : dia.getTime());
        List<Entry> entries = new ArrayList<>();
        for (String data = ConsultaUtils.dateToStr(dia.getTime()); data.compareTo(fim) <= 0; data = ConsultaUtils.dateToStr(dia.getTime())) {
            Float valor = valores.get(data);
            entries.add(new Entry(entries.size(), valor != null ? valor : 0f));
            dia.add(campo, 1);
        }
        setData(new LineData(new LineDataSet(entries, "")));
    }

    /**
     * Shows the last point, the current day, week, month or year.
     */
    public void moveViewToEnd() {
        moveViewToX(getData() != null ? getData().getDataSet().getEntries().size() - 1 : 0);
    }
}
