// Replacement of the app's backend server, for running and testing the app on this machine. It
// answers the app's form POSTs under /Admin/ with {"state": <int>, "data": ...}, keeps its state in
// memory (seeded from stubs/server/seed/*.json) and computes every answer from that state.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    public static final int OK = 1000;
    public static final int NO_RIGHT = 1002;
    public static final int FAULT = 1004;

    /** One call of an endpoint: the form fields and, for endpoints behind the login, the user. */
    public static class Call {
        public final Map<String, String> params;
        public JSONObject user;

        Call(Map<String, String> params) {
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String userid() {
            return user.getString("userid");
        }
    }

    /** An endpoint fills the answer's data (and any other top-level key) into out. */
    public interface Endpoint {
        void handle(Call call, JSONObject out) throws Refused;
    }

    /** Ends a call with a state other than 1000. */
    public static class Refused extends Exception {
        final int state;

        public Refused(int state) {
            super(String.valueOf(state));
            this.state = state;
        }
    }

    private static HttpServer server;
    private static String base;
    public static Store store;
    private static final Map<String, Endpoint> open = new HashMap<String, Endpoint>();
    private static final Map<String, Endpoint> authed = new HashMap<String, Endpoint>();

    /** An endpoint anyone may call, such as the login. */
    static void open(String path, Endpoint endpoint) {
        open.put(path, endpoint);
    }

    /** An endpoint that needs the userid and usertoken of a logged-in user. */
    static void authed(String path, Endpoint endpoint) {
        authed.put(path, endpoint);
    }

    /**
     * Starts the server on a free loopback port, once, and points the app at it through the
     * system properties that ConstUtil and the chat stand-in read. Returns the base URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            store = new Store();
            Own.register();
            Trends.register();
            Posting.register();
            Square.register();
            Camps.register();
            Messages.register();
            Profile.register();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Backend::serve);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty("health.host", base + "Admin/");
        System.setProperty("health.images", base + "images/");
        System.setProperty("rong.server", base + "rong/");
        System.setProperty("qiniu.up", base + "upload");
        return base;
    }

    /** Puts the state back to the seed. */
    public static synchronized void reset() {
        store = new Store();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/upload") || path.equals("/Admin/QiNiuToken/setToken2")) {
            Posting.serve(exchange);
            return;
        }
        Map<String, String> params = form(exchange);
        try {
            if (path.startsWith("/Admin/")) {
                answer(exchange, 200, "application/json;charset=utf-8",
                        call(path.substring("/Admin/".length()), params).toJSONString().getBytes("UTF-8"));
            } else if (path.startsWith("/images/")) {
                byte[] image = image(path.substring("/images/".length()));
                answer(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else if (path.startsWith("/notice/")) {
                JSONObject notice;
                synchronized (Backend.class) {
                    notice = store.find("system", "id", path.substring("/notice/".length()));
                }
                answer(exchange, notice == null ? 404 : 200, "text/html;charset=utf-8", notice == null ? new byte[0] : notice.getString("content").getBytes("UTF-8"));
            } else if (path.equals("/rong/connect")) {
                String userid;
                synchronized (Backend.class) {
                    userid = store.rongUser(params.get("token"));
                }
                answer(exchange, userid == null ? 401 : 200, "text/plain", userid == null ? new byte[0] : userid.getBytes("UTF-8"));
            } else {
                answer(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", new byte[0]);
        }
    }

    static synchronized JSONObject call(String path, Map<String, String> params) {
        JSONObject out = new JSONObject(true);
        out.put("state", OK);
        Call call = new Call(params);
        try {
            Endpoint endpoint = open.get(path);
            if (endpoint == null) {
                endpoint = authed.get(path);
                if (endpoint == null) {
                    throw new Refused(FAULT);
                }
                call.user = store.session(params.get("userid"), params.get("usertoken"));
                if (call.user == null) {
                    throw new Refused(NO_RIGHT);
                }
            }
            endpoint.handle(call, out);
        } catch (Refused e) {
            out.clear();
            out.put("state", e.state);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.clear();
            out.put("state", FAULT);
        }
        return out;
    }

    /** A stored picture: one uploaded under the key, else a seed picture of that name. */
    private static byte[] image(String key) throws IOException {
        synchronized (Backend.class) {
            if (store.images.containsKey(key)) {
                return store.images.get(key);
            }
        }
        java.io.File file = new java.io.File(System.getProperty("health.seed", "stubs/server/seed"), "images/" + key);
        if (key.contains("..") || !file.isFile()) {
            return null;
        }
        InputStream in = new java.io.FileInputStream(file);
        byte[] bytes = read(in);
        in.close();
        return bytes;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
