package com.dravirio.docentes.comunication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends one request of a web-service task with HttpURLConnection and keeps its outcome.
 * Only HTTP 200 is a success; any other status sets isErrorWS() and getError() to it (201 is the
 * overlap of the tutorial timetable, 401 the expired session). A request that does not reach the
 * server sets isErrorCommunication(). getDataServer() is the body of the answer.
 */
public class CommunicationWS {

    /**
     * A JVM system property that a device never has. When set, e.g. to "http://127.0.0.1:8080",
     * it replaces the scheme and host of every URL the tasks build, so that a run on a
     * development machine reaches a local backend; the path stays as the task wrote it.
     */
    public static final String PROPERTY_BASE_URL = "dravirio.ws.baseUrl";

    private static final int TIMEOUT_MILLIS = 30000;
    /** getError() of a request that got no HTTP status. */
    private static final int ERROR_NO_STATUS = -1;

    private boolean errorCommunication;
    private boolean errorWS;
    private int error;
    private String dataServer;

    /** The list is always empty: every value of a GET travels in the path. */
    public void sendDataByGet(List<?> data, String url, String token) {
        send("GET", null, url, token);
    }

    /** The body is a JSONObject, a JSONArray or null for none. */
    public void sendDataByPost(Object body, String url, String token) {
        send("POST", body, url, token);
    }

    public void sendDataByDel(Object body, String url, String token) {
        send("DELETE", body, url, token);
    }

    public boolean isErrorCommunication() {
        return errorCommunication;
    }

    public boolean isErrorWS() {
        return errorWS;
    }

    public int getError() {
        return error;
    }

    public String getDataServer() {
        return dataServer;
    }

    private void send(String method, Object body, String url, String token) {
        errorCommunication = false;
        errorWS = false;
        error = 0;
        dataServer = null;

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // Without a session (login, version check) no token is sent.
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                dataServer = read(connection.getInputStream());
            } else {
                errorWS = true;
                error = status;
                dataServer = read(connection.getErrorStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorCommunication = true;
            error = ERROR_NO_STATUS;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String serverUrl(String url) {
        String base = System.getProperty(PROPERTY_BASE_URL);
        if (base == null || base.isEmpty()) {
            return url;
        }
        // "https://host/path" -> base + "/path"
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
