/*
 * Robolectric test of the checkout report's coach marks. ultimaCamada takes the topmost child of
 * the window's decor view, where the overlay sits, and texto reads the last TextView of that
 * overlay. The same overlay view is kept and read again after each click, so it changes its text
 * in place. After the last text one more click removes it, and a second visit to the report shows
 * no overlay.
 */
package br.com.renlavio.ceo.fragment;

import static br.com.renlavio.ceo.TestUtils.abrirMain;
import static br.com.renlavio.ceo.TestUtils.abrirRelatorio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.renlavio.ceo.MainActivity;
import br.com.renlavio.ceo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A report's coach marks show on its first visit only, one text a touch.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static View ultimaCamada(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    private static String texto(View camada) {
        ViewGroup overlay = (ViewGroup) camada;
        return ((TextView) overlay.getChildAt(overlay.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void tutorialDoCheckoutSoNaPrimeiraVisita() throws Exception {
        MainActivity activity = abrirMain();
        abrirRelatorio(activity, R.id.Main_menuCheckout);
        View camada = ultimaCamada(activity);
        assertEquals(activity.getString(R.string.tutorial_check_inicio), texto(camada));
        camada.performClick();
        assertEquals(activity.getString(R.string.tutorial_check_visu), texto(camada));
        // From the second text, 9 more clicks reach the eleventh text, tutorial_check_valfechado.
        for (int i = 0; i < 9; i++) {
            camada.performClick();
        }
        assertEquals(activity.getString(R.string.tutorial_check_valfechado), texto(camada));
        camada.performClick();
        // With the overlay gone, the top layer is no longer a clickable FrameLayout.
        assertFalse(ultimaCamada(activity) instanceof FrameLayout && ultimaCamada(activity).isClickable());

        abrirRelatorio(activity, R.id.Main_menuVendas);
        abrirRelatorio(activity, R.id.Main_menuCheckout);
        assertFalse(ultimaCamada(activity) instanceof FrameLayout && ultimaCamada(activity).isClickable());
    }
}
