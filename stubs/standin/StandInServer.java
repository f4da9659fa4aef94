// Stand-in, on 127.0.0.1, for the two servers that the app calls and that cannot be reached here:
// the data API (opc=versions and opc=bd, JSON) and the arrivals page (codigo=CODE, HTML).
// Its answers are computed from stubs/standin/dados.json: each line runs every "frequencia"
// minutes (0: not running now) and reaches a stop 2 minutes per stop of its sequence after
// leaving, 5 minutes later on direction 1. start() points the JVM's HTTP proxy at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    static final String SEM_BUS = "Nao ha autocarros previstos para a paragem indicada nos proximos 60 minutos.";
    static final String COD_ERRADO = "Por favor, utilize o codigo SMSBUS indicado na placa da paragem..";

    /** The data the answers come from; a test may change it. */
    public final JSONObject dados;
    private final HttpServer http;

    private StandInServer(JSONObject dados) throws IOException {
        this.dados = dados;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    /** Starts the server on a free port and points http.proxyHost and http.proxyPort at it. */
    public static StandInServer start() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/standin/dados.json")), StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new JSONObject(text));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body;
        int status = 200;
        try {
            if (query.containsKey("codigo")) {
                body = arrivals(query.get("codigo"), LocalTime.now());
            } else if ("versions".equals(query.get("opc"))) {
                body = new JSONObject().putOpt("versions", dados.optJSONObject("versions")).toString();
            } else if ("bd".equals(query.get("opc"))) {
                body = new JSONObject().put("linhas", dados.get("linhas")).put("sentidos", dados.get("sentidos"))
                        .put("paragens", dados.get("paragens")).putOpt("versions", dados.optJSONObject("versions")).toString();
            } else {
                status = 404;
                body = "";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The arrivals page: every bus due at the stop within 60 minutes of now, soonest first. */
    String arrivals(String code, LocalTime now) throws JSONException {
        JSONArray paragens = dados.getJSONArray("paragens");
        TreeMap<Integer, StringBuilder> rows = new TreeMap<>();
        boolean known = false;
        int minute = now.getHour() * 60 + now.getMinute();
        for (int p = 0; p < paragens.length(); p++) {
            JSONObject paragem = paragens.getJSONObject(p);
            if (!paragem.getString("code").equalsIgnoreCase(code)) continue;
            known = true;
            JSONObject linha = find("linhas", "code", paragem.getString("codeLine"), -1);
            JSONObject sentido = find("sentidos", "code", paragem.getString("codeLine"), paragem.getInt("dirLine"));
            int every = linha.getInt("frequencia");
            String destino = sentido.getString("descr").substring(linha.getString("code").length() + 1);
            int first = every == 0 ? 60 : Math.floorMod(5 * sentido.getInt("dir") + 2 * paragem.getInt("sequence") - minute, every);
            for (int wait = first; wait < 60; wait += every) {
                String time = wait == 0 ? "a passar" : now.plusMinutes(wait).toString().substring(0, 5);
                rows.computeIfAbsent(wait, w -> new StringBuilder()).append("<tr><td><ul><li><a href=\"#\">")
                        .append(linha.getString("pubcode")).append("</a></li></ul> ").append(destino)
                        .append("</td><td><i>").append(time).append("</i></td><td>")
                        .append(wait == 0 ? "" : wait + "min").append("</td></tr>");
            }
        }
        StringBuilder html = new StringBuilder("<html><body>");
        if (!known) {
            html.append("<div class=\"msgBox warning\">").append(COD_ERRADO).append("</div>");
        } else if (rows.isEmpty()) {
            html.append("<div class=\"msgBox warning\">").append(SEM_BUS).append("</div>");
        } else {
            html.append("<table id=\"smsBusResults\"><tr><th>Linha</th><th>Hora</th><th>Espera</th></tr>");
            rows.values().forEach(html::append);
            html.append("</table>");
        }
        return html.append("</body></html>").toString();
    }

    /** The first record of the array whose key has this value (and whose dir is dir, unless -1). */
    private JSONObject find(String array, String key, String value, int dir) throws JSONException {
        JSONArray records = dados.getJSONArray(array);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString(key).equals(value) && (dir == -1 || record.getInt("dir") == dir)) return record;
        }
        throw new JSONException(array + ": no " + value);
    }
}
