/*
 * On the first get(), starts three JDK servers on loopback, and every path on them goes to one
 * handler that records and answers. Handlers run on the servers' threads while tests read and
 * write from the test thread. For that reason requests sit in a copy-on-write list and answers in
 * a concurrent map. Tests call reset() to forget earlier traffic, answer() to set a reply for a
 * path, and await() to poll for a request.
 */
package com.obvator.testsupport.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The servers the code names, on this machine: the hosts file the tests run with maps their names
 * to 127.0.0.1. Plain HTTP on 80 and 13013, HTTPS on 443 with the test certificate. Each request is
 * recorded as "METHOD host:port/path?query body"; answers are set per path (200 "" otherwise).
 * Loaded outside Robolectric's sandbox, so one instance serves the whole run.
 */
public final class LocalServer {
    /**
     * Created lazily under the class lock in get() and never replaced, so tests empty it with
     * reset() instead.
     */
    private static LocalServer instance;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    public static synchronized LocalServer get() throws Exception {
        if (instance == null) instance = new LocalServer();
        return instance;
    }

    private LocalServer() throws Exception {
        for (int port : new int[]{80, 13013}) serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = LocalServer.class.getResourceAsStream("/local-tls.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only the server's key is needed, so trust managers and the random source are left to the
        // defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https);
    }

    private void serve(HttpServer server) {
        // The "/" context matches every path, so all requests reach handle.
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The request body is read in full before anything is recorded, so the record includes it.
        ex.getRequestBody().transferTo(body);
        // Example: a GET with Host "h:13013" and URI "/p?q=1" and no body is recorded as "GET
        // h:13013/p?q=1 ", with a trailing space.
        requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " " + body);
        // The lookup uses the path without its query, so answer("/p", ...) covers every query on
        // that path.
        Object[] answer = answers.getOrDefault(ex.getRequestURI().getPath(), new Object[]{200, ""});
        byte[] out = ((String) answer[1]).getBytes("UTF-8");
        // A length of -1 tells the JDK server that no body follows; 0 would mean a chunked body.
        ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    public void answer(String path, int status, String body) {
        answers.put(path, new Object[]{status, body});
    }

    public void reset() {
        requests.clear();
        answers.clear();
    }

    /** Waits up to 10 s for a recorded request containing the text; null when none came. */
    public String await(String text) throws InterruptedException {
        // Polls every 20 ms and returns the first match in arrival order. Requests stay until
        // reset(), so an old match returns at once.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(20)) {
            for (String r : requests) if (r.contains(text)) return r;
        }
        return null;
    }
}
