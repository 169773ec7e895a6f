// Stand-in for the app's cloud service (host cloud.service.example), for tests and tries on this machine:
// a small JDK HTTP server on 127.0.0.1 answering bookmark add, channel add and upload, and keeping what it got.
// Tests point the cloud host at 127.0.0.1 with -Djdk.net.hosts.file.
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudStandIn {

    public static final int DEFAULT_PORT = 80;

    private final List<Map<String, String>> bookmarkRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> channelRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> uploadBodies = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /** Starts on 127.0.0.1 port 80. */
    public void start() throws IOException {
        start(DEFAULT_PORT);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud/api/bookmark/add/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                bookmarkRequests.add(params);
                String name = params.get("name");
                String link = params.get("link");
                boolean ok = name != null && link != null && !"error".equals(name) && !"error".equals(link);
                answer(exchange, ok);
            }
        });
        server.createContext("/cloud/api/ezchannel/add/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                channelRequests.add(parseForm(readBody(exchange)));
                answer(exchange, true);
            }
        });
        server.createContext("/cloud/api/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                uploadBodies.add(readBody(exchange));
                answer(exchange, true);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The query parameters of each bookmark add request (app_id, category, name, link). */
    public List<Map<String, String>> getBookmarkRequests() {
        return new ArrayList<Map<String, String>>(bookmarkRequests);
    }

    /** The form fields of each channel add request (name, url, from, type, app_id). */
    public List<Map<String, String>> getChannelRequests() {
        return new ArrayList<Map<String, String>>(channelRequests);
    }

    /** The JSON bodies posted to the upload address. */
    public List<String> getUploadBodies() {
        return new ArrayList<String>(uploadBodies);
    }

    private static void answer(HttpExchange exchange, boolean status) throws IOException {
        byte[] body = ("{\"status\":" + status + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
