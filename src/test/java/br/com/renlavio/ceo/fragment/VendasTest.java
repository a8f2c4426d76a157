/*
 * Robolectric tests for the sales report. It is the screen the main activity opens by default, so
 * each test starts from abrirMain alone. The tests check today's summary for all companies and for
 * one, the year tab, and the path from the summary to the order list and on to one order's detail.
 * Values come from seed data placed relative to today, so the year test recomputes its expected
 * total from the current date.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.linha;
import static br.com.renlavio.ceo.TestUtils.texto;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static br.com.renlavio.ceo.TestUtils.tocarLinha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.fragment.vendas.VendasAnaliticoFragment;
import br.com.renlavio.ceo.fragment.vendas.VendasDetalheFragment;
import br.com.renlavio.ceo.lib.geral.ConsultaUtils;
import br.com.renlavio.ceo.lib.tipo.TiposComum.PeriodoConsulta;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/**
 * The sales report on the seed data of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VendasTest {

    @Test
    public void resumoDeTodasAsEmpresasEDeUma() throws Exception {
        MainActivity activity = abrirMain();
        View v = activity.getWindow().getDecorView();
        assertEquals("Relatório de Vendas", activity.getSupportActionBar().getTitle());
        // today: orders 101, 102, 103 and 105 (open) are sales, 104 is cancelled
        assertEquals("R$ 187.00", texto(v, R.id.VendasSinteticoFrag_tvTotalVendas));
        assertEquals("Faturado R$ 115.00", texto(v, R.id.VendasSinteticoFrag_tvTotalFaturamento));
        assertEquals("4", texto(v, R.id.VendasSinteticoFrag_tvQuantidadeVendas));
        // The average per order is the total over the sales count: 187 / 4 = 46.75.
        assertEquals("R$ 46.75", texto(v, R.id.VendasSinteticoFrag_tvTicketMedio));
        assertEquals("1 pedido cancelado", texto(v, R.id.VendasSinteticoFrag_tvCanceladosQuantidade));
        RecyclerView empresas = activity.findViewById(R.id.VendasSinteticoFrag_rvItens);
        // One row per company, two in all.
        assertEquals(2, empresas.getAdapter().getItemCount());

        // Loja Centro (the second row, names descending)
        tocar(empresas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.VendasItem_lyContent));
        assertEquals("R$ 135.00", texto(v, R.id.VendasSinteticoFrag_tvTotalVendas));
        assertEquals(View.GONE, activity.findViewById(R.id.VendasSinteticoFrag_lyEmpresas).getVisibility());

        // Back leaves the one-company view; after the touch on the window the summary again shows
        // all companies at 187.
        activity.onBackPressed();
        tocar(v);
        assertEquals("R$ 187.00", texto(v, R.id.VendasSinteticoFrag_tvTotalVendas));
    }

    @Test
    public void abaDoAnoSomaAsVendasDoAno() throws Exception {
        MainActivity activity = abrirMain();
        View v = activity.getWindow().getDecorView();
        TabLayout tabs = activity.findViewById(R.id.VendasSinteticoFrag_tabLayout);
        tocar(tabs.getTabAt(PeriodoConsulta.ANO.ordinal()).view);
        // the seed's sales 0, 1, 10, 40 and 200 days ago that fall in this year (1 January to today)
        int ano = Calendar.getInstance().get(Calendar.YEAR);
        // Each pair is days ago and amount.
        int[][] vendas = {{0, 187}, {1, 15}, {10, 8}, {40, 12}, {200, 12}};
        int total = 0;
        for (int[] venda : vendas) {
            Calendar dia = Calendar.getInstance();
            dia.add(Calendar.DAY_OF_MONTH, -venda[0]);
            // Only sales whose day falls in the current year count. For example, 20 days into the
            // year the rows at 0, 1 and 10 days count, giving 187 + 15 + 8 = 210.
            total += dia.get(Calendar.YEAR) == ano ? venda[1] : 0;
        }
        assertEquals("R$ " + total + ".00", texto(v, R.id.VendasSinteticoFrag_tvTotalVendas));
        // The subtitle must end with the period text for today to today, as built by
        // ConsultaUtils.getPeriodoStr.
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().endsWith(ConsultaUtils.getPeriodoStr(new Date(), new Date())));
    }

    @Test
    public void canceladosAbremALista_eOPedidoSeuDetalhe() throws Exception {
        MainActivity activity = abrirMain();
        View v = activity.getWindow().getDecorView();
        // The cancelled block opens the list filtered to cancelled orders: one order, number 1003.
        tocar(activity.findViewById(R.id.VendasSinteticoFrag_TotalDePedidosCancelados));
        VendasAnaliticoFragment lista = (VendasAnaliticoFragment) activity.getFragment();
        assertEquals(1, lista.getRegistros().size());
        assertEquals(1003, lista.getRegistros().get(0).get("nro_pedido"));
        assertEquals("1 registro", texto(v, R.id.Analitico_tvQuantidade));

        tocarLinha(v, R.id.Analitico_rvItens, 1);
        assertTrue(activity.getFragment() instanceof VendasDetalheFragment);
        // The order field carries a trailing space after the number.
        assertEquals("1003 ", texto(activity.findViewById(R.id.VendasDetalhe_pedido), R.id.GenericRegistroItem_tvValor));
        assertEquals("Cancelado", texto(activity.findViewById(R.id.VendasDetalhe_status), R.id.GenericRegistroItem_tvValor));
        RecyclerView itens = activity.findViewById(R.id.VendasDetalhe_rvItens);
        // The detail lists the 2 items of the cancelled order.
        assertEquals(2, itens.getAdapter().getItemCount());
    }

    @Test
    public void pedidoListaTambemOItemSemCodigoDeBarras() throws Exception {
        MainActivity activity = abrirMain();
        View v = activity.getWindow().getDecorView();
        tocar(activity.findViewById(R.id.VendasSinteticoFrag_cvTotal));
        // order 1001, the last of today's: two items, then a bag (Sacola), a product with no barcode
        tocarLinha(v, R.id.Analitico_rvItens, 5);
        // Child 0 of row 3 holds the item's name.
        assertEquals("Sacola", ((TextView) linha(v, R.id.VendasDetalhe_rvItens, 3).getChildAt(0)).getText().toString());
    }
}
