/*
 * Holds the account set by setConta as shared state for the whole app and runs queries with it.
 * loadConsulta builds a JSON request with ci, login, senha, the query's SQL statements and, when
 * present, their parameters, and POSTs it to servidor + "/consulta". It turns the "dados" array of
 * the answer into a ConsultaResult: one Registros per statement, each row a Registro mapping field
 * names to values. An answer with status 400 or above is thrown as an Exception.
 */
package br.com.renlavio.ceo.lib.core;

import br.com.renlavio.ceo.lib.model.consulta.ConsultaBase;
import br.com.renlavio.ceo.lib.model.consulta.ConsultaResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Runs a query on the report server: it posts the account and the query's statements to
 * servidor/consulta and reads back one list of rows per statement. An error answer is thrown
 * with the server's message.
 */
public class ConsultaLoader {

    /**
     * Created eagerly once, so getInstance needs no locking.
     */
    private static final ConsultaLoader sInstance = new ConsultaLoader();

    private String mServidor;
    private String mCI;
    private String mLogin;
    private String mSenha;

    public static ConsultaLoader getInstance() {
        return sInstance;
    }

    /**
     * Synchronized with the block in loadConsulta, so a request never mixes the fields of two
     * accounts.
     */
    public synchronized void setConta(String servidor, String ci, String login, String senha) {
        mServidor = servidor;
        mCI = ci;
        mLogin = login;
        mSenha = senha;
    }

    public ConsultaResult loadConsulta(ConsultaBase consulta) throws Exception {
        JSONObject pedido = new JSONObject();
        String servidor;
        // The account is copied under the lock, and the request is then sent outside it, so a slow
        // network call does not block setConta.
        synchronized (this) {
            servidor = mServidor;
            pedido.put("ci", mCI).put("login", mLogin).put("senha", mSenha);
        }
        // getSQL must return something JSONArray can build from, such as an array or a collection.
        pedido.put("sql", new JSONArray(consulta.getSQL()));
        Object[][] parametros = consulta.getParametros();
        // With null parameters the key is left out entirely; otherwise each entry becomes one
        // inner JSON array.
        if (parametros != null) {
            JSONArray lista = new JSONArray();
            for (Object[] valores : parametros) {
                JSONArray json = new JSONArray();
                for (Object valor : valores) {
                    // A null value is written as JSONObject.NULL, so it keeps its place in the
                    // list.
                    json.put(valor == null ? JSONObject.NULL : valor);
                }
                lista.put(json);
            }
            pedido.put("parametros", lista);
        }

        HttpURLConnection conexao = (HttpURLConnection) new URL(servidor + "/consulta").openConnection();
        try {
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conexao.getOutputStream()) {
                out.write(pedido.toString().getBytes("UTF-8"));
            }
            // For status 400 or above the body is read from the error stream, because
            // getInputStream throws for those codes. The error body must also be JSON.
            int status = conexao.getResponseCode();
            JSONObject resposta = new JSONObject(ler(status >= 400 ? conexao.getErrorStream() : conexao.getInputStream()));
            if (status >= 400) {
                // When the answer has no "erro" text, the message falls back to "Erro " plus the
                // code, for example "Erro 500".
                throw new Exception(resposta.optString("erro", "Erro " + status));
            }
            return new ConsultaResult(toDados(resposta.getJSONArray("dados")));
        } finally {
            // disconnect runs on success and on any exception.
            conexao.disconnect();
        }
    }

    private static ConsultaResult.Dados toDados(JSONArray json) throws Exception {
        ConsultaResult.Dados dados = new ConsultaResult.Dados();
        for (int i = 0; i < json.length(); i++) {
            JSONArray linhas = json.getJSONArray(i);
            ConsultaResult.Registros registros = new ConsultaResult.Registros();
            for (int j = 0; j < linhas.length(); j++) {
                JSONObject linha = linhas.getJSONObject(j);
                ConsultaResult.Registro registro = new ConsultaResult.Registro();
                for (Iterator<String> campos = linha.keys(); campos.hasNext(); ) {
                    String campo = campos.next();
                    Object valor = linha.get(campo);
                    // JSONObject.NULL is turned back into null, so callers can test fields with ==
                    // null.
                    registro.put(campo, valor == JSONObject.NULL ? null : valor);
                }
                registros.add(registro);
            }
            dados.add(registros);
        }
        return dados;
    }

    private static String ler(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
        // The bytes are decoded only after all of them are collected, so a multi-byte UTF-8
        // character split across two reads still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
