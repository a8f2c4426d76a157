/*
 * Robolectric tests for the filter dialog opened from the main toolbar menu. abrirFiltros opens
 * the dialog and returns the newest one. Inputs inside it are found by tag (empresa_id,
 * pedido_status, data_ini, periodo_tipo, conta_situacao), and an input that opens a child dialog
 * has that dialog fetched again as the newest one. Confirming with botao applies the filters to
 * the sales summary. menuFiltros reads the menu title, which carries the count of active filters.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.abrirRelatorio;
import static br.com.renlavio.ceo.TestUtils.esperarTarefas;
import static br.com.renlavio.ceo.TestUtils.texto;
import static br.com.renlavio.ceo.TestUtils.tocar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.lib.tipo.TiposComum.PeriodoConsulta;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The filter screen of the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltrosTest {

    /**
     * Clicks the menu item through the Robolectric activity shadow and returns
     * ShadowDialog.getLatestDialog(), the dialog shown last, cast to the androidx AlertDialog.
     */
    private static AlertDialog abrirFiltros(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.Main_menuFiltros);
        esperarTarefas();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses one of the DialogInterface buttons on either kind of alert dialog. The framework
     * branch is needed because DatePickerDialog extends android.app.AlertDialog, not the androidx
     * class.
     */
    private static void botao(android.app.Dialog dialog, int botao) throws Exception {
        if (dialog instanceof AlertDialog) {
            tocar(((AlertDialog) dialog).getButton(botao));
        } else {
            tocar(((android.app.AlertDialog) dialog).getButton(botao));
        }
    }

    /**
     * Reads the filter item's title from the toolbar menu. A count in parentheses there shows how
     * many filters are set, as in Filtros (1).
     */
    private static String menuFiltros(MainActivity activity) {
        Toolbar barra = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return barra.getMenu().findItem(R.id.Main_menuFiltros).getTitle().toString();
    }

    @Test
    public void empresaEscolhidaRestringeOResumo_eLimparVoltaAoPadrao() throws Exception {
        MainActivity activity = abrirMain();
        View v = activity.getWindow().getDecorView();
        assertEquals("Filtros", menuFiltros(activity));
        AlertDialog filtros = abrirFiltros(activity);
        // Todas, Loja Centro, Loja Norte
        ((Spinner) filtros.getWindow().getDecorView().findViewWithTag("empresa_id")).setSelection(1);
        esperarTarefas();
        // Confirming with Loja Centro chosen gives its 135 instead of the 187 for all companies,
        // and one filter is now counted.
        botao(filtros, DialogInterface.BUTTON_POSITIVE);
        assertEquals("R$ 135.00", texto(v, R.id.VendasSinteticoFrag_tvTotalVendas));
        assertEquals("Filtros (1)", menuFiltros(activity));

        // The neutral button clears the filter: the total returns to 187 and the count leaves the
        // title.
        botao(abrirFiltros(activity), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("R$ 187.00", texto(v, R.id.VendasSinteticoFrag_tvTotalVendas));
        assertEquals("Filtros", menuFiltros(activity));
    }

    @Test
    public void listaDeStatusEscolhidaNoMultiplo() throws Exception {
        MainActivity activity = abrirMain();
        AlertDialog filtros = abrirFiltros(activity);
        tocar(filtros.getWindow().getDecorView().findViewWithTag("pedido_status"));
        // The status input opens its own multi-choice list, which is now the newest dialog. Item 2
        // is checked there, then both dialogs are confirmed, the inner one first.
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lista = status.getListView();
        shadowOf(lista).performItemClick(2);
        botao(status, DialogInterface.BUTTON_POSITIVE);
        botao(filtros, DialogInterface.BUTTON_POSITIVE);
        // only the invoiced orders 101 and 103
        assertEquals("R$ 115.00", texto(activity.getWindow().getDecorView(), R.id.VendasSinteticoFrag_tvTotalVendas));
        assertEquals("Filtros (1)", menuFiltros(activity));
    }

    @Test
    public void dataMontaUmPeriodoPersonalizado() throws Exception {
        MainActivity activity = abrirMain();
        AlertDialog filtros = abrirFiltros(activity);
        tocar(filtros.getWindow().getDecorView().findViewWithTag("data_ini"));
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar ontem = Calendar.getInstance();
        ontem.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months are zero-based, as updateDate expects, so the three fields pass through
        // unchanged.
        data.updateDate(ontem.get(Calendar.YEAR), ontem.get(Calendar.MONTH), ontem.get(Calendar.DAY_OF_MONTH));
        botao(data, DialogInterface.BUTTON_POSITIVE);
        botao(filtros, DialogInterface.BUTTON_POSITIVE);
        TabLayout tabs = activity.findViewById(R.id.VendasSinteticoFrag_tabLayout);
        // A custom range adds one tab after the PeriodoConsulta presets and selects it, so the
        // selected position is the last one.
        assertEquals(PeriodoConsulta.values().length + 1, tabs.getTabCount());
        assertEquals(tabs.getTabCount() - 1, tabs.getSelectedTabPosition());
        // today's 187 and yesterday's 15
        assertEquals("R$ 202.00", texto(activity.getWindow().getDecorView(), R.id.VendasSinteticoFrag_tvTotalVendas));
    }

    @Test
    public void enumObrigatorioNaoOfereceTodos() throws Exception {
        MainActivity activity = abrirMain();
        abrirRelatorio(activity, R.id.Main_menuContas);
        AlertDialog filtros = abrirFiltros(activity);
        tocar(filtros.getWindow().getDecorView().findViewWithTag("periodo_tipo"));
        assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        tocar(filtros.getWindow().getDecorView().findViewWithTag("conta_situacao"));
        assertEquals("Todos", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());
    }
}
