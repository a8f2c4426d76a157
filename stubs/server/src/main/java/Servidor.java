// The report server stand-in (stubs/server, see README.md): it takes the app's POST /consulta, checks the account
// (CI, login, senha) and runs the statements on the customer's Firebird database, answering their rows as JSON.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class Servidor {

    private final Properties mConfig;

    private Servidor(Properties config) {
        mConfig = config;
    }

    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "servidor.properties")) {
            config.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Servidor servidor = new Servidor(config);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(config.getProperty("porta"))), 0);
        http.createContext("/consulta", servidor::atender);
        http.start();
        System.out.println("servidor em 127.0.0.1:" + config.getProperty("porta"));
    }

    private void atender(HttpExchange troca) {
        int status = 200;
        JSONObject resposta;
        try {
            JSONObject pedido = new JSONObject(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String conta = mConfig.getProperty("conta." + pedido.optString("ci"));
            if (conta == null) {
                status = 404;
                throw new Exception("CI não encontrado.");
            }
            String[] dados = conta.split(";", 3);
            if (!dados[0].equalsIgnoreCase(pedido.optString("login")) || !dados[1].equals(pedido.optString("senha"))) {
                status = 401;
                throw new Exception("Login ou senha inválidos.");
            }
            status = 400;
            resposta = new JSONObject().put("dados", consultar(dados[2], pedido.getJSONArray("sql"), pedido.optJSONArray("parametros")));
            status = 200;
        } catch (Exception e) {
            status = status == 200 ? 500 : status;
            resposta = new JSONObject().put("erro", e.getMessage());
        }
        try (OutputStream out = troca.getResponseBody()) {
            byte[] bytes = resposta.toString().getBytes(StandardCharsets.UTF_8);
            troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            troca.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs each statement in a transaction that is rolled back: the reports only read. */
    private JSONArray consultar(String base, JSONArray sqls, JSONArray parametros) throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", mConfig.getProperty("firebird.usuario"));
        props.setProperty("password", mConfig.getProperty("firebird.senha"));
        props.setProperty("charSet", "UTF-8");
        JSONArray dados = new JSONArray();
        try (Connection conexao = DriverManager.getConnection("jdbc:firebird://localhost:3050/" + base, props)) {
            conexao.setAutoCommit(false);
            try {
                for (int i = 0; i < sqls.length(); i++) {
                    try (PreparedStatement st = conexao.prepareStatement(sqls.getString(i))) {
                        JSONArray valores = parametros != null && !parametros.isNull(i) ? parametros.getJSONArray(i) : new JSONArray();
                        for (int j = 0; j < valores.length(); j++) {
                            st.setObject(j + 1, valores.isNull(j) ? null : valores.get(j));
                        }
                        dados.put(st.execute() ? linhas(st.getResultSet()) : new JSONArray());
                    }
                }
            } finally {
                conexao.rollback();
            }
        }
        return dados;
    }

    private static JSONArray linhas(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        JSONArray linhas = new JSONArray();
        while (rs.next()) {
            JSONObject linha = new JSONObject();
            for (int c = 1; c <= meta.getColumnCount(); c++) {
                linha.put(meta.getColumnLabel(c).toLowerCase(), valor(rs, c, meta.getColumnType(c)));
            }
            linhas.put(linha);
        }
        return linhas;
    }

    private static Object valor(ResultSet rs, int c, int tipo) throws SQLException {
        Object valor;
        switch (tipo) {
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                valor = rs.getLong(c);
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                BigDecimal numero = rs.getBigDecimal(c);
                valor = numero == null || numero.scale() > 0 ? numero : numero.longValueExact();
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                valor = rs.getDouble(c);
                break;
            case Types.DATE:
                valor = rs.getDate(c) == null ? null : rs.getDate(c).toString();
                break;
            case Types.TIMESTAMP:
                Timestamp ts = rs.getTimestamp(c);
                valor = ts == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts);
                break;
            default:
                valor = rs.getString(c);
        }
        return rs.wasNull() || valor == null ? JSONObject.NULL : valor;
    }
}
