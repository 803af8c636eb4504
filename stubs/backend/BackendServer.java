/*
 * Stand-in for the app's backend hosts (content and community services, user API, GraphQL offers,
 * partner hosts, the older program's forum): a small working replacement server on this machine's
 * loopback address, on the JDK's HTTP server. The app's host strings (res/values/hosts.xml) point
 * at it, each host under its own path prefix. Each part's endpoints live in a handler file of its
 * own (XxxHandlers.register(server)); what they store is kept by the Store, content that they serve
 * comes from the data files in stubs/backend/data.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** The port that the host strings name. */
    public static final int PORT = Integer.getInteger("backend.port", 8765);

    /**
     * The same endpoints over https, for the images that the app asks for with https only
     * (UrlUtils.fixImageUrl): the images host string names this port.
     */
    public static final int TLS_PORT = PORT + 1;

    /** The password of {@link #tlsKeyStore()}, which holds nothing secret. */
    public static final char[] TLS_PASSWORD = "backend".toCharArray();

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private static BackendServer running;

    public final Store store;
    private final HttpServer http;
    private final HttpsServer https;
    private final List<Route> routes = new ArrayList<>();
    private FileChannel portLock;

    private BackendServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port + 1), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-tls");
            t.setDaemon(true);
            return t;
        }));
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = new FileInputStream(tlsKeyStore())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, TLS_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The https listener's self-signed key for 127.0.0.1, made once on this machine with the JDK's
     * keytool (in the temporary folder, never committed). The host that runs the app trusts it.
     */
    public static synchronized File tlsKeyStore() throws IOException {
        File store = new File(System.getProperty("java.io.tmpdir"), "backend-tls.p12");
        if (store.isFile()) {
            return store;
        }
        File made = File.createTempFile("backend-tls", ".p12");
        made.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", made.getPath(),
                "-storepass", new String(TLS_PASSWORD), "-keypass", new String(TLS_PASSWORD))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + made);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // Several builds may make one at once: the first to link it in place is the one all use.
        try {
            Files.createLink(store.toPath(), made.toPath());
        } catch (FileAlreadyExistsException e) {
            // Another build's key is in place.
        } finally {
            made.delete();
        }
        return store;
    }

    /**
     * Starts the server on {@link #PORT}, keeping its data under dataDir, or returns the one that
     * runs already in this process.
     */
    public static synchronized BackendServer start(File dataDir) throws IOException {
        if (running != null) {
            return running;
        }
        // Builds of several checkouts on one machine share the port: one server at a time.
        FileChannel lockChannel = FileChannel.open(
                new File(System.getProperty("java.io.tmpdir"), "backend-" + PORT + ".lock").toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        FileLock lock = null;
        for (int waited = 0; lock == null; waited++) {
            lock = lockChannel.tryLock();
            if (lock == null) {
                if (waited >= 600) {
                    lockChannel.close();
                    throw new IOException("port " + PORT + " stays taken by another backend");
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    lockChannel.close();
                    throw new IOException(e);
                }
            }
        }
        BackendServer server;
        try {
            server = new BackendServer(new Store(dataDir), PORT);
        } catch (IOException e) {
            lockChannel.close();
            throw e;
        }
        server.portLock = lockChannel;
        // Plain web pages that the app opens in a web view (stubs/backend/data/pages).
        server.route("GET", "/pages/([A-Za-z0-9_.-]+)", request -> {
            String page = Store.content("pages/" + request.group(1));
            return page == null ? Response.empty(404) : Response.text(200, "text/plain; charset=utf-8", page);
        });
        // Each part's endpoints.
        UserHandlers.register(server);
        ConfigHandlers.register(server);
        ContentHandlers.register(server);
        AdsCommerceHandlers.register(server);
        TrackerHandlers.register(server);
        OldForumHandlers.register(server);
        CommunityHandlers.register(server);
        VideoHandlers.register(server);
        CollectorHandlers.register(server);
        RemoteConfigHandlers.register(server);
        server.http.start();
        server.https.start();
        running = server;
        return server;
    }

    public static synchronized void stopRunning() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            try {
                running.portLock.close();
            } catch (IOException e) {
                // The lock goes with the process anyway.
            }
            running = null;
        }
    }

    /** Adds an endpoint: method ("*" for any) and a regular expression for the whole path. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (Exception e) {
            response = Response.json(500, org.json.JSONObject.quote(String.valueOf(e)));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (String[] header : response.headers) {
                exchange.getResponseHeaders().add(header[0], header[1]);
            }
            byte[] body = response.body;
            exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals("*") || route.method.equalsIgnoreCase(method)) {
                Request request = new Request(exchange, m, store);
                // Handlers change the stored records in place: one request at a time.
                synchronized (store) {
                    return route.handler.handle(request);
                }
            }
        }
        return Response.json(pathKnown ? 405 : 404,
                new org.json.JSONObject().put("error", method + " " + path));
    }
}
