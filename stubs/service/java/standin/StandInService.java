/*
 * Stand-in for the app's web service (EECommonMobileService.svc and EEForm4868Service.svc), which
 * can't be had here. One small HTTP server (JDK HttpServer + Gson) with its state in memory:
 * every path of ApiInterface, matched by its last segment, plus the documents that ViewForm and
 * ViewReceipt point at. Tests start it in their own JVM; alone it runs with
 * java -cp <classes>:<resources>:<gson.jar> standin.StandInService [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInService {

    /** One mail the service "sent": a password reset, a form or receipt, an error report. */
    public static final class Mail {
        /** ForgotPassword, SendForm, SendReceipt or SendErrorMail. */
        public final String kind;
        public final String from;
        public final String to;
        public final String subject;
        public final String body;
        /** Path (without scheme) of the form or receipt the mail carries, else null. */
        public final String document;

        Mail(String kind, String from, String to, String subject, String body, String document) {
            this.kind = kind;
            this.from = from;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.document = document;
        }

        @Override
        public String toString() {
            return kind + " to " + to + ": " + subject;
        }
    }

    /** Every mail sent, oldest first; tests read (and may clear) it. */
    public final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;

    private StandInService(HttpServer server) {
        this.server = server;
        this.store = new Store(outbox);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts the service on the loopback address; port 0 takes any free port. */
    public static StandInService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInService service = new StandInService(server);
        server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Swaps the card billing (tests only); the default declines every charge. */
    public void setBilling(Billing billing) {
        store.setBilling(billing == null ? Billing.DECLINE_ALL : billing);
    }

    /**
     * How long a transmitted return (FSID "2") waits for its acknowledgement (see Rules.acknowledge);
     * the default comes from the system property standin.ackDelayMs, else 5000.
     */
    public void setAckDelayMillis(long millis) {
        store.setAckDelayMillis(millis);
    }

    /** Acknowledges every transmitted return now, whatever the delay. */
    public void acknowledgeNow() {
        store.acknowledge(true);
    }

    public static void main(String[] args) throws IOException {
        StandInService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in web service on " + service.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = url().substring("http://".length());
            if (path.startsWith("/documents/")) {
                String[] parts = path.split("/");
                String html = parts.length == 4 ? store.document(parts[2], parts[3]) : null;
                if (html == null) send(ex, 404, "text/plain; charset=utf-8", "No such document");
                else send(ex, 200, "text/html; charset=utf-8", html);
                return;
            }
            JsonObject request = readJson(ex.getRequestBody());
            JsonElement answer = store.call(path.substring(path.lastIndexOf('/') + 1), request, host);
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "Unknown operation");
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
        } catch (JsonParseException | IllegalStateException e) {
            send(ex, 400, "text/plain; charset=utf-8", "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static JsonObject readJson(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        return GSON.fromJson(text, JsonElement.class).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
