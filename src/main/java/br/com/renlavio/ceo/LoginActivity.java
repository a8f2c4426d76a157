/*
 * Lets the user pick a saved account or "Nova conta" to fill the CI, login and senha fields,
 * long-press a saved account to remove it, and enter. Entering sets the three trimmed fields as
 * the ConsultaLoader account and runs the companies' query on FuturaCeoAsyncTask's background
 * thread. On success it saves the login and moves to MainActivity; on failure it shows the error
 * and re-enables the button.
 */
package br.com.renlavio.ceo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.geral.LoginSaved;
import br.com.renlavio.ceo.geral.LoginSaved.LoginInfo;
import br.com.renlavio.ceo.lib.core.ConsultaLoader;
import br.com.renlavio.ceo.lib.model.consulta.dados.empresas.ConsultaEmpresas;

import futura.android.mensage.br.MensagemView;

/**
 * The launcher: the saved accounts and "Nova conta", and the CI, login and senha to enter with. The
 * server accepts the account when it answers the companies' query; the account is saved then.
 */
public class LoginActivity extends AppCompatActivity {

    private ArrayAdapter<LoginInfo> mContasAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Wraps the application's list itself, so the adapter shows whatever that list holds each
        // time notifyDataSetChanged is called.
        mContasAdapter = new ArrayAdapter<LoginInfo>(this, android.R.layout.simple_list_item_1, FuturaCeoApplication.getInstance().getAccounts()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                LoginInfo conta = getItem(position);
                // The "Nova conta" entry shows only its login text, the label it was created with;
                // a saved account shows login and CI through the conta_salva format.
                view.setText(conta.getType() == LoginInfo.InfoType.NEW_ACCOUNT
                        ? conta.getLogin() : getString(R.string.conta_salva, conta.getLogin(), conta.getCI()));
                return view;
            }
        };
        ListView lvContas = findViewById(R.id.Login_lvContas);
        lvContas.setAdapter(mContasAdapter);
        lvContas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginInfo conta = mContasAdapter.getItem(position);
                setCampo(R.id.Login_edtCI, conta.getCI());
                // Picking "Nova conta" clears the login field, because that entry's login holds
                // the label text rather than a user name; CI and senha are copied as stored.
                setCampo(R.id.Login_edtLogin, conta.getType() == LoginInfo.InfoType.NEW_ACCOUNT ? "" : conta.getLogin());
                setCampo(R.id.Login_edtSenha, conta.getSenha());
            }
        });
        lvContas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LoginInfo conta = mContasAdapter.getItem(position);
                // The "Nova conta" entry cannot be removed; returning true consumes the long press
                // either way, so no click follows it.
                if (conta.getType() != LoginInfo.InfoType.NEW_ACCOUNT) {
                    removerConta(conta);
                }
                return true;
            }
        });
        findViewById(R.id.Login_btnEntrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrar();
            }
        });
    }

    private void setCampo(int id, String texto) {
        ((EditText) findViewById(id)).setText(texto);
    }

    private String getCampo(int id) {
        // Trimmed, so a field holding only spaces counts as empty in entrar.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void removerConta(final LoginInfo conta) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.remover_conta, conta.getLogin()))
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Removal is keyed by login and senha; if it throws, its message is
                            // shown and the list is not refreshed.
                            LoginSaved.deleteLogin(conta.getLogin(), conta.getSenha());
                            mContasAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            MensagemView.show(LoginActivity.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancelar, null)
                .show();
    }

    private void entrar() {
        final String ci = getCampo(R.id.Login_edtCI);
        final String login = getCampo(R.id.Login_edtLogin);
        final String senha = getCampo(R.id.Login_edtSenha);
        // All three fields are required; with any one empty, nothing is sent.
        if (TextUtils.isEmpty(ci) || TextUtils.isEmpty(login) || TextUtils.isEmpty(senha)) {
            MensagemView.show(this, getString(R.string.preencha_campos), MensagemView.MensageTipo.ERRO);
            return;
        }
        // Set before the task starts, because the background query reads the account from the
        // shared ConsultaLoader.
        ConsultaLoader.getInstance().setConta(getString(R.string.servidor), ci, login, senha);
        // Disabled so a second tap cannot start another login while this one runs; both
        // onPostExecute and onError enable it again.
        findViewById(R.id.Login_btnEntrar).setEnabled(false);
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener() {
            @Override
            public Object doInBackground() throws Exception {
                // The result is never read; the account counts as accepted whenever this query
                // does not throw.
                return ConsultaLoader.getInstance().loadConsulta(new ConsultaEmpresas());
            }

            @Override
            public void onPostExecute(Object result) {
                findViewById(R.id.Login_btnEntrar).setEnabled(true);
                try {
                    // Saved only after the server has answered; if saving fails, the user stays on
                    // this screen with the message.
                    LoginSaved.addLogin(login, senha, ci);
                } catch (Exception e) {
                    MensagemView.show(LoginActivity.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                    return;
                }
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finished so that back from the main screen does not return to the login screen.
                finish();
            }

            @Override
            public void onError(Exception e) {
                findViewById(R.id.Login_btnEntrar).setEnabled(true);
                MensagemView.show(LoginActivity.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
    }
}
