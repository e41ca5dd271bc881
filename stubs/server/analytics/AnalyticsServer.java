/*
 * Stand-in for the analytics backend, which can't be had here: a small HTTP server on loopback
 * (JDK com.sun.net.httpserver) that the SDK's RemoteTask reaches through the server URL of the
 * assets config. It keeps every form it receives (events, install reports, device and user-info
 * requests) by path; hands out one user id per device fid; answers the campaign, user-info, layer
 * and A/B queries from the records of a JSON data file (re-read on each query, one record per user
 * id: pay_layer, ad_layer, campaign, abtest), and the conversion and DL queries from the
 * conversion data sent (URL-safe Base64 of JSON, as ConversionEncoder makes it).
 * Run on its own: java -cp target/test-classes analytics.AnalyticsServer <data file> [port]
 */
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AnalyticsServer {
    public static final int PORT = 18081;

    private final File dataFile;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    private int nextUserId = 100001;

    public AnalyticsServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Every form received on the path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
        }
        Object reply;
        try {
            reply = answer(path, form);
        } catch (Exception e) {
            reply = map("status", 400, "message", String.valueOf(e.getMessage()));
        }
        byte[] body = (reply == null ? "" : toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private Object answer(String path, Map<String, String> form) throws IOException {
        String uid = form.get("uid");
        switch (path) {
            case "/event":
            case "/install":
            case "/user/device":
                return map("status", 200);
            case "/user/id":
                return userId(form.get("product_id"), form.get("fid"));
            case "/user/info": {
                Object record = records().get(form.get("afid"));
                return record == null ? map("status", 404) : map("status", 200, "data", record);
            }
            case "/user/campaign":
                return layer(record(uid), "campaign", "SCTYPE_CAMPAIGN_OUT");
            case "/layer/pay":
                return layer(record(uid), "pay_layer", "PAY_USER_LAYER_OUT_V1");
            case "/layer/ad":
                return layer(record(uid), "ad_layer", "AD_USER_LAYER_OUT_V1");
            case "/abtest": {
                Map<String, Object> record = record(uid);
                return record == null ? map("status", 404) : map("status", 200, "data", record.get("abtest"));
            }
            case "/conversion":
                return layer(conversion(form), "campaign", "SCTYPE_CAMPAIGN_OUT");
            case "/layer/dl": {
                Map<String, Object> dl = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : conversion(form).entrySet()) {
                    if (e.getKey().startsWith("deep_link")) {
                        dl.put(e.getKey(), e.getValue());
                    }
                }
                Map<String, Object> source = new HashMap<>();
                if (!dl.isEmpty()) {
                    source.put("dl", dl);
                }
                return layer(source, "dl", "DL_PARAMS");
            }
            default:
                return null;
        }
    }

    // A device known by its fid keeps its first id; no fid gets a new id. No product id, no id.
    private synchronized Object userId(String productId, String fid) {
        if (productId == null || productId.isEmpty()) {
            return map("success", false, "code", 400);
        }
        String id = fid == null || fid.isEmpty() ? null : userIds.get(fid);
        if (id == null) {
            id = String.valueOf(nextUserId++);
            if (fid != null && !fid.isEmpty()) {
                userIds.put(fid, id);
            }
        }
        return map("success", true, "user_id", id, "code", 200);
    }

    // status 404 without a source; data without the key when the field is absent; an entry
    // without val when the field is null.
    private static Object layer(Map<String, Object> source, String field, String key) {
        if (source == null) {
            return map("status", 404);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (source.containsKey(field)) {
            Object value = source.get(field);
            data.put(key, value == null ? new HashMap<>() : map("val", value));
        }
        return map("status", 200, "data", data);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> conversion(Map<String, String> form) {
        String text = new String(Base64.getUrlDecoder().decode(form.get("data")), StandardCharsets.UTF_8);
        return (Map<String, Object>) new Json(text).value();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> record(String uid) throws IOException {
        return uid == null ? null : (Map<String, Object>) records().get(uid);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> records() throws IOException {
        if (dataFile == null || !dataFile.isFile()) {
            return new HashMap<>();
        }
        return (Map<String, Object>) new Json(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).value();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    static String toJson(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.append('"').toString();
        }
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }

    /** A small JSON reader: objects, arrays, strings, numbers (kept as their text), true, false, null. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String key = (String) value();
                    skip();
                    expect(':');
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        } else if (ch == 'r') {
                            ch = '\r';
                        } else if (ch == 'b') {
                            ch = '\b';
                        } else if (ch == 'f') {
                            ch = '\f';
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("null")) {
                return null;
            }
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            return new JsonNumber(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("bad JSON at " + (i - 1));
            }
        }
    }

    /** A JSON number, written back as read. */
    static class JsonNumber {
        private final String text;

        JsonNumber(String text) {
            Double.parseDouble(text);
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: AnalyticsServer <data file> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        new AnalyticsServer(port, new File(args[0]));
        System.out.println("analytics server on http://127.0.0.1:" + port);
    }
}
