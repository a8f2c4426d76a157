/*
 * Builds a bar chart from the product-group rows. Bar i takes the i-th row's quantity, and the x
 * axis prints that row's description under it, so bars and labels stay aligned by index. Each
 * setValues replaces both the bars and the names.
 */
package br.com.renlavio.ceo.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The quantity sold of each group or subgroup ("qtde_grupo"), a bar each in the rows' order, named by its
 * "grupo_descricao".
 */
public class ProdutoGrupoBarChart extends BarChart {

    /**
     * Six colours; the chart library repeats them from the seventh bar onward.
     */
    private static final int[] CORES = {Color.rgb(21, 101, 192), Color.rgb(230, 81, 0), Color.rgb(46, 125, 50),
            Color.rgb(106, 27, 154), Color.rgb(198, 40, 40), Color.rgb(97, 97, 97)};

    public ProdutoGrupoBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearBarChart() {
        clear();
    }

    public void setValues(ConsultaResult.Registros registros) {
        List<BarEntry> entries = new ArrayList<>();
        List<String> nomes = new ArrayList<>();
        for (ConsultaResult.Registro registro : registros) {
            // The x value is the row's position (0, 1, 2 and so on), which is the index
            // IndexAxisValueFormatter uses to look up the name.
            entries.add(new BarEntry(entries.size(), ConsultaUtils.parseFloat(registro, "qtde_grupo")));
            nomes.add(String.valueOf(registro.get("grupo_descricao")));
        }
        // Replaces the previous names; an axis position with no matching name gets an empty label.
        getXAxis().setValueFormatter(new IndexAxisValueFormatter(nomes));
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(CORES);
        setData(new BarData(dataSet));
    }
}
