/*
 * Stand-in for the maker's API server (not reachable here): a small HTTP server on 127.0.0.1 that answers
 * the endpoints the app calls from the data files in stubs/test-data/api/. Each answer is the server's
 * envelope {"code":"200","result":...}; requests are kept so that tests can read what the app sent.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** The key the app signs its requests with (MD5 of key + hour stamp). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** One request as the server saw it: the endpoint and its query or form fields. */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> params;

        Request(String endpoint, Map<String, String> params) {
            this.endpoint = endpoint;
            this.params = params;
        }
    }

    public final List<Request> requests = new ArrayList<>();
    /** While true the server is down for maintenance: every endpoint answers the code "503". */
    public volatile boolean maintenance;
    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the app's setting points at, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        synchronized (requests) {
            requests.add(new Request(endpoint, params));
        }
        byte[] body;
        int status = 200;
        try {
            body = answer(endpoint, params);
        } catch (JSONException e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        if (body == null) {
            body = new byte[0];
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(String endpoint, Map<String, String> params) throws IOException, JSONException {
        if (endpoint.startsWith("files/")) {
            return data(endpoint.substring("files/".length()));
        }
        if (maintenance) {
            return envelope("503", "maintenance");
        }
        if (endpoint.equals("discovery/applySendEmail")) {
            // The electric-assist application: the server checks its sign and mails it on (here it is
            // kept in requests); a sign that is not the MD5 of the key and the hour sent is refused.
            boolean signed = md5(SIGN_KEY + params.get("time")).equalsIgnoreCase(params.get("sign"));
            return envelope(signed ? "200" : "401", signed ? "sent" : "bad sign");
        }
        byte[] data = data(endpoint + ".json");
        if (data == null) {
            return null;
        }
        String text = new String(data, StandardCharsets.UTF_8).replace("${baseUrl}", baseUrl());
        Object result;
        if (text.trim().startsWith("[")) {
            result = select(new JSONArray(text), params);
        } else {
            JSONObject object = new JSONObject(text);
            // The splash image's settings travel as JSON text inside "result".
            result = endpoint.equals("discovery/getImageUrl") ? object.toString() : object;
        }
        return new JSONObject().put("code", "200").put("result", result).toString()
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] envelope(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the rows whose fields match every request parameter that the rows carry. */
    private static JSONArray select(JSONArray rows, Map<String, String> params) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (row.has(p.getKey()) && !row.getString(p.getKey()).equals(p.getValue())) {
                    match = false;
                }
            }
            if (match) {
                out.put(row);
            }
        }
        return out;
    }

    private static byte[] data(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
