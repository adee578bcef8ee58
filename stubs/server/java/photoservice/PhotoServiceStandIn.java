package photoservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the photo service's web server (www.instagram.com / instagram.com), written for this
 * project's tests and start: an HTTPS static-file server on port 443 that serves a folder. A hosts
 * file maps the service's host names to 127.0.0.1 and a trust store holds the certificate made by
 * the build (keytool), both given to the JVM by Maven. A path ending in "/" serves its index.html.
 * System properties: server.keystore (PKCS12, password server.password, default "changeit") and
 * server.root (the folder).
 */
public final class PhotoServiceStandIn {
    private static HttpsServer server;

    private PhotoServiceStandIn() {
    }

    /** Starts the server once per JVM; a port already bound means it is already running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        final File root = new File(System.getProperty("server.root"));
        char[] password = System.getProperty("server.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("server.keystore"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    serve(root, exchange);
                }
            });
            s.start();
            server = s;
        } catch (BindException alreadyRunning) {
            server = null;
        }
    }

    private static void serve(File root, HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path.endsWith("/") ? path + "index.html" : path);
            boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath());
            if (!inside || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4"
                    : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }
}
