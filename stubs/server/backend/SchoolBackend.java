package backend;

import com.sun.net.httpserver.HttpExchange;

import local.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN: a small working replacement of the school's backend, which can't be had here.
 *
 * The JDK's HttpServer on 127.0.0.1 answers the app's web-service calls. It routes on the method
 * and on the path after "api/v1.0/", whatever host and prefix the task wrote, so the app reaches
 * it once the JVM system property CommunicationWS.PROPERTY_BASE_URL names {@link #url()}. The
 * state lives in memory, seeded from school.json (stubs/data), which describes a school: what a
 * POST stores, a later GET returns.
 *
 * Only authenticate/login, authenticate/refresh and the app-version check need no session token;
 * any other call without a token that login or refresh issued answers 401.
 */
public class SchoolBackend extends LocalServer {

    /** What a route answers. */
    public static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        static Response ok(Object json) {
            return new Response(200, json == null ? "{}" : json.toString());
        }

        static Response status(int status) {
            return new Response(status, "{}");
        }
    }

    /** One call as a route sees it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final List<String> params;
        public final String body;
        /** The signed-in teacher, null on the routes that need no session. */
        public final JSONObject teacher;
        public final String token;

        Request(String method, String path, List<String> params, String body, JSONObject teacher, String token) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.teacher = teacher;
            this.token = token;
        }

        public String param(int index) {
            return params.get(index);
        }

        public long longParam(int index) {
            return Long.parseLong(params.get(index));
        }

        public JSONObject object() throws JSONException {
            return body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        public JSONArray array() throws JSONException {
            return body == null || body.isEmpty() ? new JSONArray() : new JSONArray(body);
        }

        public long teacherId() {
            return teacher.optLong("idEmpleado");
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    private static final String API = "api/v1.0/";

    private final JSONObject data;
    private final List<Route> routes = new ArrayList<>();
    /** Session token to teacher id. */
    private final Map<String, Long> sessions = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private long nextId = 100000;

    public SchoolBackend(JSONObject data) {
        this.data = data;
        SessionRoutes.register(this);
        GroupRoutes.register(this);
        SupervisedRoutes.register(this);
        StudentRoutes.register(this);
        TutorialRoutes.register(this);
        MailRoutes.register(this);
        CarouselRoutes.register(this);
    }

    /** A backend seeded from school.json on the class path, started on a free port. */
    public static SchoolBackend start() throws IOException {
        SchoolBackend backend = new SchoolBackend(seed());
        backend.listen();
        return backend;
    }

    /** The scheme and host that replace those of the app's URLs. */
    public String url() {
        return address();
    }

    /** The school's state: seeded from school.json, changed by the calls. */
    public JSONObject data() {
        return data;
    }

    /** "METHOD path" of each call received, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** Adds a route. A pattern names its variables with {}; earlier routes win. */
    public void route(String method, String pattern, Handler handler) {
        addRoute(method, pattern, false, handler);
    }

    /** A route that needs no session token. */
    void openRoute(String method, String pattern, Handler handler) {
        addRoute(method, pattern, true, handler);
    }

    private void addRoute(String method, String pattern, boolean open, Handler handler) {
        String regex = pattern.replaceAll("\\{[^}]*\\}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), open, handler));
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized String newSession(long teacherId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, teacherId);
        return token;
    }

    public synchronized Long endSession(String token) {
        return token == null ? null : sessions.remove(token);
    }

    public synchronized boolean hasSession(String token) {
        return token != null && sessions.containsKey(token);
    }

    /** The element of the named array of the data whose key has the value, or null. */
    public synchronized JSONObject find(String array, String key, Object value) {
        JSONArray items = data.optJSONArray(array);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    /** The elements of the named array of the data whose key has the value. */
    public synchronized JSONArray filter(String array, String key, Object value) {
        JSONArray found = new JSONArray();
        JSONArray items = data.optJSONArray(array);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.optString(key))) {
                found.put(item);
            }
        }
        return found;
    }

    /** Adds an element to the named array of the data, making the array when missing. */
    public synchronized void add(String array, JSONObject item) {
        JSONArray items = data.optJSONArray(array);
        if (items == null) {
            items = new JSONArray();
            try {
                data.put(array, items);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        items.put(item);
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "{}");
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String fullPath = exchange.getRequestURI().getPath();
        int api = fullPath.indexOf(API);
        if (api < 0) {
            return Response.status(404);
        }
        String path = fullPath.substring(api + API.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("Authorization");

        synchronized (this) {
            calls.add(method + " " + path);
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (!route.method.equals(method) || !matcher.matches()) {
                    continue;
                }
                JSONObject teacher = null;
                if (!route.open) {
                    if (!hasSession(token)) {
                        return Response.status(401);
                    }
                    teacher = find("teachers", "idEmpleado", sessions.get(token));
                }
                List<String> params = new ArrayList<>();
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    params.add(matcher.group(i));
                }
                return route.handler.handle(new Request(method, path, params, body, teacher, token));
            }
        }
        return Response.status(404);
    }

}
