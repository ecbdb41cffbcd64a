package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN support: the JDK's HttpServer on 127.0.0.1, on a free port, from which each replacement
 * of stubs/server (the school's backend, Gmail, S3) answers with its own serve.
 */
public abstract class LocalServer {

    private HttpServer server;

    /** The data of stubs/data/school.json, on the class path. */
    protected static JSONObject seed() {
        try (InputStream in = LocalServer.class.getResourceAsStream("/school.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("school.json", e);
        }
    }

    /** Starts serving on a free port. */
    protected void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    protected abstract void serve(HttpExchange exchange) throws IOException;

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The scheme, host and port, to which each server's url adds its own root. */
    protected String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
