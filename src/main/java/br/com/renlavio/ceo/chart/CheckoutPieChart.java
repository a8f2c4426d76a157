/*
 * Turns a set of rows into a pie with one slice per row, in row order, coloured from a fixed
 * palette. clearPieChart empties the chart, and each setValues replaces the whole pie.
 */
package br.com.renlavio.ceo.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The sales of a period by payment type ("tipo", "valor"), a slice each.
 */
public class CheckoutPieChart extends PieChart {

    /**
     * Six colours; with more slices than that, the chart library reuses them from the start.
     */
    private static final int[] CORES = {Color.rgb(21, 101, 192), Color.rgb(230, 81, 0), Color.rgb(46, 125, 50),
            Color.rgb(106, 27, 154), Color.rgb(198, 40, 40), Color.rgb(0, 131, 143)};

    public CheckoutPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearPieChart() {
        clear();
    }

    public void setValues(ConsultaResult.Registros registros) {
        List<PieEntry> entries = new ArrayList<>();
        for (ConsultaResult.Registro registro : registros) {
            // A missing "tipo" becomes the text "null" through String.valueOf.
            entries.add(new PieEntry(ConsultaUtils.parseFloat(registro, "valor"), String.valueOf(registro.get("tipo"))));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(CORES);
        // Replaces any earlier data, so each call redraws the whole pie.
        setData(new PieData(dataSet));
    }
}
