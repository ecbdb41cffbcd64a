package s3;

import com.sun.net.httpserver.HttpExchange;

import local.LocalServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * STAND-IN: a small working replacement of Amazon S3, which can't be had here.
 *
 * The JDK's HttpServer on 127.0.0.1 serves the files under {@link #OBJECTS} as objects, one folder
 * a bucket and the path below it the key, with just what the app's downloads (TransferUtility of
 * aws-android-sdk-s3) call: GET of an object in path style, "/bucket/key", whole or from a byte on
 * ("Range: bytes=N-"), with the ETag (the MD5 of the content) that the S3 client checks. As S3 does
 * for a private bucket, a request without a signature answers 403; a missing object answers 404,
 * with S3's error XML. The app's S3 client reaches it when the JVM system property
 * DownloadImageService.PROPERTY_S3_ENDPOINT names {@link #url()}.
 */
public class S3Server extends LocalServer {

    /** The objects: small images of the data (stubs/data/school.json). */
    public static final File OBJECTS = new File("stubs/server/s3/objects");

    /** A server of {@link #OBJECTS} started on a free port. */
    public static S3Server start() throws IOException {
        S3Server s3 = new S3Server();
        s3.listen();
        return s3;
    }

    public String url() {
        return address();
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(OBJECTS, path);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (!"GET".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "MethodNotAllowed", path);
            } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                error(exchange, 403, "AccessDenied", path);
            } else if (!file.isFile() || !file.getCanonicalPath().startsWith(OBJECTS.getCanonicalPath() + File.separator)) {
                error(exchange, 404, "NoSuchKey", path);
            } else {
                byte[] content = Files.readAllBytes(file.toPath());
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-\\d*", "$1"));
                if (range != null && from >= content.length) {
                    error(exchange, 416, "InvalidRange", path);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.getResponseHeaders().set("ETag", "\"" + md5(content) + "\"");
                if (range != null) {
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
                }
                send(exchange, range == null ? 200 : 206, Arrays.copyOfRange(content, from, content.length));
            }
        } finally {
            exchange.close();
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String resource) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + code + "</Message><Resource>" + resource
                + "</Resource><RequestId>local</RequestId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
