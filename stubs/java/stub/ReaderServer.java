/*
 * Serves JSON over HTTPS on the loopback address, port 443, with the key store named by the
 * trust-store properties; /api/view picks a line of stubs/articles.jsonl by day number modulo line
 * count, /api/random picks one at random.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.List;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the article server www.daily-reader.example, which can't be had here: HTTPS on
 * 127.0.0.1:443. GET /api/view answers {"articles":[today's article]}, chosen by the date, and
 * GET /api/random {"articles":[a random article]}, both from stubs/articles.jsonl (one article a
 * line). The unchanged app reaches it through settings only (surefire's argLine): stubs/hosts maps
 * the name to 127.0.0.1, and target/stub.p12, made by keytool at build time, is both this server's
 * key and the app's trust store.
 */
public final class ReaderServer {
    private static final Random RANDOM = new Random();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        List<String> articles = Files.readAllLines(Paths.get("stubs/articles.jsonl"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/view", exchange -> answer(exchange,
                articles.get((int) (LocalDate.now().toEpochDay() % articles.size()))));
        server.createContext("/api/random", exchange -> answer(exchange,
                articles.get(RANDOM.nextInt(articles.size()))));
        server.start();
    }

    /** Takes the server down, so that loads fail until the next start. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void answer(HttpExchange exchange, String article) throws IOException {
        byte[] body = ("{\"articles\":[" + article + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
