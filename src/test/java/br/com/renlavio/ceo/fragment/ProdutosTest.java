/*
 * Robolectric tests for the product groups report. They cover the totals and average items per
 * order, the bar chart of top groups or subgroups with the rest under Outros, and the drill-down
 * from the product list to one subgroup. Each test opens a fresh activity through abrirProdutos.
 * The helpers grafico, barras and nome read the chart back: bar values come from its data set, and
 * bar names come from passing each entry's x through the x-axis formatter. A spinner switches the
 * chart between groups and subgroups.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.abrirRelatorio;
import static br.com.renlavio.ceo.TestUtils.esperarTarefas;
import static br.com.renlavio.ceo.TestUtils.texto;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static br.com.renlavio.ceo.TestUtils.tocarLinha;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.chart.ProdutoGrupoBarChart;
import br.com.renlavio.ceo.fragment.produtos.ProdutoGrupoAnaliticoFragment;
import br.com.renlavio.ceo.fragment.produtos.ProdutoGrupoSubgrupoFragment;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The product groups report on the seed data of the server stand-in (sold, that is
 * baixado or faturado, today).
 */
@RunWith(RobolectricTestRunner.class)
public class ProdutosTest {

    private static MainActivity abrirProdutos() throws Exception {
        MainActivity activity = abrirMain();
        abrirRelatorio(activity, R.id.Main_menuProdutos);
        return activity;
    }

    private static ProdutoGrupoBarChart grafico(MainActivity activity) {
        return activity.findViewById(R.id.ProdutoGrupoSinteticoFrag_chartProdutoGrupo);
    }

    private static List<BarEntry> barras(MainActivity activity) {
        return grafico(activity).getData().getDataSet().getEntries();
    }

    /**
     * The entry holds no label; the x-axis formatter turns the entry's x value into the name drawn
     * under the bar.
     */
    private static String nome(MainActivity activity, int barra) {
        return grafico(activity).getXAxis().getValueFormatter().getFormattedValue(barras(activity).get(barra).getX());
    }

    @Test
    public void totaisEMediaDeTodasAsEmpresasEDeUma() throws Exception {
        MainActivity activity = abrirProdutos();
        View v = activity.getWindow().getDecorView();
        assertEquals("33", texto(v, R.id.ProdutoGrupoSinteticoFrag_tvTotalProdutoGrupo));
        assertEquals("3", texto(v, R.id.ProdutoGrupoSinteticoFrag_tvTotalPedido));
        // The average is items over orders: 33 / 3 = 11.
        assertEquals("11", texto(v, R.id.ProdutoGrupoSinteticoFrag_tvMediaItens));
        RecyclerView empresas = activity.findViewById(R.id.ProdutoGrupoSinteticoFrag_rvItens);
        tocar(empresas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ProdutoEmpresa_lyContent));
        assertEquals("25", texto(v, R.id.ProdutoGrupoSinteticoFrag_tvTotalProdutoGrupo));
        assertEquals("12", texto(v, R.id.ProdutoGrupoSinteticoFrag_tvMediaItens));
    }

    @Test
    public void barrasSaoOsGruposMaisVendidosEOutros_ePorSubgrupo() throws Exception {
        MainActivity activity = abrirProdutos();
        List<BarEntry> barras = barras(activity);
        // The six bars sum to the 33 items of the total (16+6+5+3+2+1), the last being Outros. The
        // subgroup bars below also sum to 33 (12+6+5+4+3+3).
        float[] esperado = {16, 6, 5, 3, 2, 1};
        assertEquals(esperado.length, barras.size());
        for (int i = 0; i < esperado.length; i++) {
            assertEquals(esperado[i], barras.get(i).getY(), 0.001);
        }
        assertEquals("Bebidas", nome(activity, 0));
        assertEquals("Outros", nome(activity, 5));

        ((Spinner) activity.findViewById(R.id.ProdutoGrupoSinteticoFrag_spTipoGrafico)).setSelection(1);
        // Selection 1 of the chart type spinner, set just above, shows subgroups; the bars are
        // read again only after this call.
        esperarTarefas();
        // Refrigerantes 12, Massas 6, Sabonetes 5, Sucos 4, Sabão 3, then Outros 3
        assertEquals(12, barras(activity).get(0).getY(), 0.001);
        assertEquals("Refrigerantes", nome(activity, 0));
        assertEquals(3, barras(activity).get(5).getY(), 0.001);
    }

    @Test
    public void produtoAbreOsProdutosDoSeuSubgrupo() throws Exception {
        MainActivity activity = abrirProdutos();
        View v = activity.getWindow().getDecorView();
        // The total card opens the list of the 7 products sold, in the order shown on screen.
        tocar(activity.findViewById(R.id.ProdutoGrupoSinteticoFrag_cvTotal));
        ProdutoGrupoAnaliticoFragment lista = (ProdutoGrupoAnaliticoFragment) activity.getFragment();
        assertEquals(7, lista.getRegistros().size());
        // groups by name: Alimentos (Macarrão), then Bebidas (Refrigerante, Suco)
        assertEquals("Refrigerante 2L", lista.getRegistros().get(1).get("descricao"));
        // Row 2 opens the subgroup of the record at index 1, Refrigerante 2L. It has one product
        // with 12 units under Refrigerantes, the same 12 as the top subgroup bar.
        tocarLinha(v, R.id.Analitico_rvItens, 2);
        ProdutoGrupoSubgrupoFragment subgrupo = (ProdutoGrupoSubgrupoFragment) activity.getFragment();
        assertEquals(1, subgrupo.getRegistros().size());
        assertEquals(12, subgrupo.getRegistros().get(0).get("quantidade"));
        assertEquals("Refrigerantes", texto(v, R.id.Analitico_tvGrupo));
    }
}
