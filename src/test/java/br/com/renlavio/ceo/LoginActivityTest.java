/*
 * Drives LoginActivity under Robolectric by filling its three fields and clicking Entrar, then
 * checks the alert shown, the next activity started and what LoginSaved keeps. The successful and
 * wrong-password cases wait for the server's reply, so they poll with esperar. The empty-field
 * case is checked at once, because it is refused before any request. The saved-accounts case seeds
 * LoginSaved directly and removes one entry through the long-click dialog.
 */
package br.com.renlavio.ceo;

import static br.com.renlavio.ceo.TestUtils.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.geral.LoginSaved;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Start and log in, against the server stand-in (stubs/start-server.sh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * Sets CI, login and password, in that order, and clicks the button; the caller waits for the
     * outcome.
     */
    private static void entrar(LoginActivity activity, String ci, String login, String senha) {
        ((EditText) activity.findViewById(R.id.Login_edtCI)).setText(ci);
        ((EditText) activity.findViewById(R.id.Login_edtLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.Login_edtSenha)).setText(senha);
        activity.findViewById(R.id.Login_btnEntrar).performClick();
    }

    /**
     * Returns the message of the most recent AlertDialog, or null when none has been shown yet,
     * which is what the esperar conditions test.
     */
    private static String mensagem() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Logs in with the demo account and saves the login and main screens (the README's start). */
    @Test
    public void loginCertoSalvaAContaCifradaEAbreATelaPrincipal() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        entrar(activity, "1000", "admin", "1234");
        TestUtils.salvarTela(activity.getWindow().getDecorView(), "login");
        // The activity finishes only after the reply arrives, so the test polls instead of
        // asserting right away.
        esperar(() -> activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(LoginSaved.exists("admin", "1234"));
        String salvo = FuturaCeoUtils.getSharedPreferences().getString(LoginSaved.JSON_ACCOUNTS, "");
        // The stored JSON must not hold the login as plain text, yet decrypting it must give a
        // login field of admin.
        assertFalse(salvo.contains("admin"));
        assertTrue(FuturaCeoUtils.decrypt(salvo).contains("\"login\":\"admin\""));

        // Builds MainActivity from the Intent the login started, so the main screen starts as it
        // does after a real login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestUtils.esperarTarefas();
        TestUtils.salvarTela(main.getWindow().getDecorView(), "main");
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidorENaoSalva() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        entrar(activity, "1000", "admin", "errada");
        esperar(() -> mensagem() != null);
        // The text comes from the server's reply, so it must match exactly.
        assertEquals("Login ou senha inválidos.", mensagem());
        assertFalse(LoginSaved.exists("admin", "errada"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void campoVazioERecusadoAntesDoServidor() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        entrar(activity, "1000", "admin", "");
        // No waiting is done, so the resource message must already be shown when the click
        // returns, and the button stays enabled for another try.
        assertEquals(activity.getString(R.string.preencha_campos), mensagem());
        assertTrue(activity.findViewById(R.id.Login_btnEntrar).isEnabled());
    }

    @Test
    public void contaRemovidaSomeDepoisDeReiniciar() throws Exception {
        LoginSaved.addLogin("ana", "1", "1000");
        LoginSaved.addLogin("bia", "2", "2000");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListView lista = activity.findViewById(R.id.Login_lvContas);
        assertEquals(3, lista.getAdapter().getCount());
        // Long-clicks the row at position 1, which holds ana; the positive button confirms, and
        // idling the looper applies the removal to the list.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, lista.getAdapter().getCount());

        // pop reads the stored accounts back, which shows that the removal persisted and that
        // bia's CI is intact.
        List<LoginSaved.LoginInfo> lidas = LoginSaved.pop();
        assertEquals(1, lidas.size());
        assertEquals("bia", lidas.get(0).getLogin());
        assertEquals("2000", lidas.get(0).getCI());
    }
}
