/*
 * Exercises MainActivity under Robolectric through the TestUtils helpers: opening each report from
 * the menu, switching reports while a background load is still queued, and Back leaving a child
 * screen before leaving the app. The app's background tasks run on one executor, so the tests wait
 * by submitting work to it and idling the main looper.
 */
package br.com.renlavio.ceo;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.esperarTarefas;
import static br.com.renlavio.ceo.TestUtils.executor;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import br.com.renlavio.ceo.fragment.vendas.VendasAnaliticoFragment;
import br.com.renlavio.ceo.fragment.vendas.VendasSinteticoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/**
 * The main screen opens each report with its title and progress, and Back asks the report
 * first, then leaves its child screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void abreCadaRelatorioComTituloEProgresso() throws Exception {
        MainActivity activity = abrirMain();
        // menus and titulos are parallel arrays: titulos[i] is the title expected after clicking
        // menus[i].
        int[] menus = {R.id.Main_menuCheckout, R.id.Main_menuContas, R.id.Main_menuPonto, R.id.Main_menuProdutos, R.id.Main_menuVendas};
        String[] titulos = {"Relatório de Checkout", "Relatório de Contas", "Relatório de Ponto", "Relatório de Produtos", "Relatório de Vendas"};
        for (int i = 0; i < menus.length; i++) {
            shadowOf(activity).clickMenuItem(menus[i]);
            // The progress bar is visible right after the click, before esperarTarefas lets the
            // load finish and hide it.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.Main_progress).getVisibility());
            esperarTarefas();
            assertEquals(View.GONE, activity.findViewById(R.id.Main_progress).getVisibility());
            assertEquals(titulos[i], activity.getSupportActionBar().getTitle());
            assertTrue(activity.getSupportActionBar().getSubtitle().length() > 0);
        }
    }

    @Test
    public void outroRelatorioAntesDaListaDeEmpresas() throws Exception {
        MainActivity activity = abrirMain();
        int[] menus = {R.id.Main_menuCheckout, R.id.Main_menuContas, R.id.Main_menuPonto, R.id.Main_menuProdutos, R.id.Main_menuVendas, R.id.Main_menuCheckout};
        // Starts at count 0 so that the first countDown does nothing; each pass then replaces it
        // with a new latch of 1.
        CountDownLatch trava = new CountDownLatch(0);
        try {
            for (int menu : menus) {
                // the next report opens while the company list of the one shown waits behind trava
                shadowOf(activity).clickMenuItem(menu);
                // Releases the blocker queued in the previous pass, so the loads queued behind it
                // can run.
                trava.countDown();
                // Because the executor runs one task at a time, this empty task returns only after
                // the tasks queued before it.
                executor().submit(() -> { }).get();
                CountDownLatch proxima = trava = new CountDownLatch(1);
                // Anything the idle below starts, such as the company list, queues behind this
                // blocker and is still pending when the next report opens.
                executor().submit(() -> { proxima.await(); return null; });
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Releases the last blocker even when an assertion fails, so the executor thread is
            // not left waiting.
            trava.countDown();
        }
        esperarTarefas();
        // Only the spinner of the last opened report, Checkout, is checked, once all pending loads
        // have run.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.CheckoutSinteticoFrag_spEmpresa)).getCount());
    }

    @Test
    public void voltarSaiDaTelaFilhaEDepoisDoApp() throws Exception {
        MainActivity activity = abrirMain();
        // The main screen starts on the sales summary, and tapping its total card opens the
        // analytic sales screen.
        tocar(activity.findViewById(R.id.VendasSinteticoFrag_cvTotal));
        assertTrue(activity.getFragment() instanceof VendasAnaliticoFragment);
        assertEquals("Pedidos de Venda", activity.getSupportActionBar().getTitle());
        // The first Back returns to the summary without finishing; the second, with no child
        // screen left, finishes the activity.
        activity.onBackPressed();
        esperarTarefas();
        assertTrue(activity.getFragment() instanceof VendasSinteticoFragment);
        assertEquals("Relatório de Vendas", activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
