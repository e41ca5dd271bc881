/*
 * Stand-in for the customer-service vendor's server, which can't be had here: a small HTTP server on
 * loopback (the JDK's com.sun.net.httpserver) at the port of cs_server_url (src/main/res/values/cservice.xml).
 * It knows the app ids it is given; /init accepts a known app id, /question stores a question with
 * its fields, images and extra messages, /newreply tells a device whether a reply waits that it has
 * not fetched yet (and counts it fetched). The operator lists questions with GET /questions and
 * answers one with POST /reply (id, reply). Requests are form-encoded; answers are {"msg":...} (the list:
 * one line a question).
 * Start: new CServiceServer("appId").start() in-process, or main with the app ids as arguments.
 */
package stub.cservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CServiceServer implements HttpHandler {
    public static final int PORT = 18470;

    /**
     * One question as a device sent it, and the operator's reply to it.
     */
    public static class Question {
        public final int id;
        public final String appId, userId;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> extras = new LinkedHashMap<>();
        public final List<String> imageNames = new ArrayList<>();
        public final List<byte[]> images = new ArrayList<>();
        public String reply;
        boolean replyFetched;

        Question(int id, String appId, String userId) {
            this.id = id;
            this.appId = appId;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return id + " app " + appId + " user " + userId + " " + fields + " extras " + extras
                    + " images " + imageNames + (null == reply ? "" : " reply " + reply);
        }
    }

    private final Set<String> appIds;
    private final List<Question> questions = new ArrayList<>();
    private HttpServer server;

    public CServiceServer(String... appIds) {
        this.appIds = new HashSet<>(Arrays.asList(appIds));
    }

    public static void main(String[] args) throws IOException {
        new CServiceServer(args).start();
        System.out.println("customer-service server on 127.0.0.1:" + PORT + ", app ids " + Arrays.toString(args));
    }

    public CServiceServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Question> getQuestions() {
        return new ArrayList<>(questions);
    }

    /**
     * The operator's reply to question id; false when there is no such question.
     */
    public synchronized boolean reply(int id, String text) {
        for (Question question : questions) {
            if (question.id == id) {
                question.reply = text;
                question.replyFetched = false;
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer = msg("ok");
        try {
            Map<String, List<String>> form = parseForm(exchange);
            String path = exchange.getRequestURI().getPath();
            String appId = first(form, "appId");
            String userId = first(form, "userId");
            synchronized (this) {
                if ("/questions".equals(path)) {
                    StringBuilder list = new StringBuilder();
                    for (Question question : questions) {
                        list.append(question).append('\n');
                    }
                    answer = list.toString();
                } else if ("/reply".equals(path)) {
                    if (!reply(Integer.parseInt(first(form, "id")), first(form, "reply"))) {
                        status = 404;
                        answer = msg("no question " + first(form, "id"));
                    }
                } else if (!appIds.contains(appId)) {
                    status = 403;
                    answer = msg("unknown app id: " + appId);
                } else if ("/question".equals(path)) {
                    Question question = new Question(questions.size() + 1, appId, userId);
                    for (Map.Entry<String, List<String>> entry : form.entrySet()) {
                        String key = entry.getKey();
                        if ("image".equals(key)) {
                            for (String image : entry.getValue()) {
                                question.images.add(Base64.getDecoder().decode(image));
                            }
                        } else if ("image_name".equals(key)) {
                            question.imageNames.addAll(entry.getValue());
                        } else if (key.startsWith("extra_")) {
                            question.extras.put(key.substring("extra_".length()), entry.getValue().get(0));
                        } else if (!"appId".equals(key) && !"userId".equals(key)) {
                            question.fields.put(key, entry.getValue().get(0));
                        }
                    }
                    questions.add(question);
                    answer = "{\"msg\":\"ok\",\"id\":" + question.id + "}";
                } else if ("/newreply".equals(path)) {
                    boolean hasNew = false;
                    for (Question question : questions) {
                        if (question.appId.equals(appId) && question.userId.equals(userId)
                                && null != question.reply && !question.replyFetched) {
                            question.replyFetched = true;
                            hasNew = true;
                        }
                    }
                    answer = "{\"msg\":\"ok\",\"hasNew\":" + hasNew + "}";
                } else if (!"/init".equals(path)) {
                    status = 404;
                    answer = msg("no such request: " + path);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = msg(String.valueOf(e));
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String msg(String text) {
        return "{\"msg\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return null == values ? null : values.get(0);
    }

    /**
     * The form pairs of the query and the body, each key with its values in the order sent.
     */
    private static Map<String, List<String>> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String text = (null == query ? "" : query + "&") + body.toString("UTF-8");
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!form.containsKey(key)) {
                form.put(key, new ArrayList<String>());
            }
            form.get(key).add(value);
        }
        return form;
    }
}
