// Stand-in for the maker's Android library futura.android (not served by any registry): shows a message in a dialog.
package futura.android.mensage.br;

import android.app.AlertDialog;
import android.content.Context;

public class MensagemView {

    public enum MensageTipo {
        ERRO("Erro");

        private final String mTitulo;

        MensageTipo(String titulo) {
            mTitulo = titulo;
        }
    }

    public static void show(Context context, String mensagem, MensageTipo tipo) {
        new AlertDialog.Builder(context)
                .setTitle(tipo.mTitulo)
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
