/*
 * Robolectric tests that open the checkout report from the main activity and check it against the
 * seed data. They cover the summary counts and total, the payment pie, the drill-down to the list
 * of open or closed registers, and the detail screen of one register. Each test starts a fresh
 * activity through abrirCheckout and reads views by id with the TestUtils helpers texto, tocar and
 * tocarLinha. The detail test also builds detail screens directly through diferenca, so it can
 * check registers the list never reaches. Every expected number is fixed by the seed data, so
 * changing that data means changing these values.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.abrirRelatorio;
import static br.com.renlavio.ceo.TestUtils.esperarTarefas;
import static br.com.renlavio.ceo.TestUtils.texto;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static br.com.renlavio.ceo.TestUtils.tocarLinha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.chart.CheckoutPieChart;
import br.com.renlavio.ceo.fragment.checkout.CheckoutAnaliticoFragment;
import br.com.renlavio.ceo.fragment.checkout.CheckoutDetalheFragment;
import br.com.renlavio.ceo.lib.model.consulta.dados.checkout.ConsultaCheckoutDetalhe;

import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The cash register report on the seed data of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Opens the main activity, then the checkout report through its menu id; every test in this
     * class starts from that screen.
     */
    private static MainActivity abrirCheckout() throws Exception {
        MainActivity activity = abrirMain();
        abrirRelatorio(activity, R.id.Main_menuCheckout);
        return activity;
    }

    @Test
    public void resumoComFatiasPorPagamento_deTodasAsEmpresasEDeUma() throws Exception {
        MainActivity activity = abrirCheckout();
        View v = activity.getWindow().getDecorView();
        assertEquals("Relatório de Checkout", activity.getSupportActionBar().getTitle());
        assertEquals("R$ 195.00", texto(v, R.id.CheckoutSinteticoFrag_tvTotalVendas));
        // Open and closed registers make up the whole count: 1 open + 2 closed = 3.
        assertEquals("3", texto(v, R.id.CheckoutSinteticoFrag_tvQuantidadeCaixas));
        assertEquals("1", texto(v, R.id.CheckoutSinteticoFrag_tvQuantidadeCaixasAbertos));
        assertEquals("2", texto(v, R.id.CheckoutSinteticoFrag_tvQuantidadeCaixasFechados));
        // The pie is read back through its data set. Index 0 is Dinheiro, which holds 95 of the
        // 195 total, and index 2 is Débito.
        List<PieEntry> fatias = ((CheckoutPieChart) activity.findViewById(R.id.CheckoutSinteticoFrag_chartPagamentos)).getData().getDataSet().getEntries();
        assertEquals(3, fatias.size());
        assertEquals("Dinheiro", fatias.get(0).getLabel());
        assertEquals(95f, fatias.get(0).getValue(), 0.001);
        assertEquals("Débito", fatias.get(2).getLabel());

        RecyclerView empresas = activity.findViewById(R.id.CheckoutSinteticoFrag_rvItens);
        // Choosing the company at adapter position 1 narrows the summary to that company. The
        // total falls from 195 to 155 and the register count from 3 to 2, and the company list is
        // then hidden.
        tocar(empresas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.CaixaItem_lyContent));
        assertEquals("R$ 155.00", texto(v, R.id.CheckoutSinteticoFrag_tvTotalVendas));
        assertEquals("2", texto(v, R.id.CheckoutSinteticoFrag_tvQuantidadeCaixas));
        assertEquals("1", texto(v, R.id.CheckoutSinteticoFrag_tvQuantidadeCaixasFechados));
        assertEquals(View.GONE, activity.findViewById(R.id.CheckoutSinteticoFrag_lyEmpresas).getVisibility());
    }

    @Test
    public void abertosAbremSoOsCaixasAbertos() throws Exception {
        MainActivity activity = abrirCheckout();
        // Touching the open-registers block replaces the summary with the list fragment filtered
        // to Aberto; in the seed only PDV02 is open.
        tocar(activity.findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasAbertos));
        CheckoutAnaliticoFragment lista = (CheckoutAnaliticoFragment) activity.getFragment();
        assertEquals(1, lista.getRegistros().size());
        assertEquals("PDV02", lista.getRegistros().get(0).get("cod_terminal"));
        assertEquals("Aberto", lista.getRegistros().get(0).get("situacao"));
    }

    /**
     * Shows the detail of register number caixa without going through the list. The query travels
     * in the fragment's arguments under BaseFragment.ARG_CONSULTA and the fragment is shown with
     * onShowFragment. The difference text is read after esperarTarefas. Each call replaces the
     * shown fragment, so the view lookups that follow see the newest register's detail.
     */
    private static String diferenca(MainActivity activity, int caixa) throws Exception {
        CheckoutDetalheFragment detalhe = new CheckoutDetalheFragment();
        Bundle args = new Bundle();
        args.putSerializable(BaseFragment.ARG_CONSULTA, new ConsultaCheckoutDetalhe(caixa));
        detalhe.setArguments(args);
        activity.onShowFragment(detalhe);
        esperarTarefas();
        return texto(activity.getWindow().getDecorView(), R.id.CheckoutDetalheDiferenca_tvDescricao);
    }

    @Test
    public void caixaAbreSeuDetalheComAsSecoesEADiferenca() throws Exception {
        MainActivity activity = abrirCheckout();
        View v = activity.getWindow().getDecorView();
        tocar(activity.findViewById(R.id.CheckoutSinteticoFrag_lyQuantidadeCaixasFechados));
        // the closed registers of today, newest first: 3 (PDV03, 08:30), then 1 (PDV01, 08:00)
        CheckoutAnaliticoFragment lista = (CheckoutAnaliticoFragment) activity.getFragment();
        assertEquals("PDV01", lista.getRegistros().get(1).get("cod_terminal"));
        // Here row 2 of the list opens the record checked at index 1 just above, register 1 of
        // Loja Centro.
        tocarLinha(v, R.id.Analitico_rvItens, 2);
        assertTrue(activity.getFragment() instanceof CheckoutDetalheFragment);
        assertEquals("#1 Loja Centro", texto(v, R.id.CheckoutDetalheCabecalho_tvEmpresa));
        assertEquals("Fechado", texto(v, R.id.CheckoutDetalheCabecalho_tvStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CheckoutDetalheCabecalho_lyFechamento).getVisibility());
        RecyclerView vendas = activity.findViewById(R.id.CheckoutDetalheVendas_rvItems);
        assertEquals(View.VISIBLE, vendas.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.CheckoutDetalheVendas_tvSemRegistro).getVisibility());
        // Register 1 has sales, so its hourly list is shown with 3 rows and the empty message is
        // hidden; register 2 below shows the reverse.
        assertEquals(3, vendas.getAdapter().getItemCount());
        assertEquals("R$ 150.00", texto(activity.findViewById(R.id.CheckoutDetalheValoresCalculados_lyTotal), R.id.CheckoutDetalheTotal_tvValor));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CheckoutDetalheValoresCalculados_lyTotal).getVisibility());
        // Only the leading character of the returns count, 1, is compared.
        assertEquals("1", texto(activity.findViewById(R.id.CheckoutDetalheDevolucoes_lyTotalItens), R.id.CheckoutDetalheTotal_tvValor).substring(0, 1));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.CheckoutDetalheSuprimentos_rvItems)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.CheckoutDetalheCancelamentos_rvItems)).getAdapter().getItemCount());
        assertEquals("Caixa fechado sem diferença.", texto(v, R.id.CheckoutDetalheDiferenca_tvDescricao));

        // The four difference messages cover each case: register 1 closed with no difference, 2
        // still open, 3 short by 5.00, and 4 over by 5.00.
        assertEquals("Caixa aberto: ainda sem saldo de fechamento.", diferenca(activity, 2));
        // register 2 has no orders: no hourly sales
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CheckoutDetalheVendas_tvSemRegistro).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.CheckoutDetalheVendas_rvItems).getVisibility());
        assertEquals("Caixa fechado com falta de R$ 5.00.", diferenca(activity, 3));
        assertEquals("Caixa fechado com sobra de R$ 5.00.", diferenca(activity, 4));
    }
}
