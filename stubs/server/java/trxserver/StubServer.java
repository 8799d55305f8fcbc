/*
 * Stand-in for the app's backend (the PHP "conanco/" service, which can't be had): a small HTTP
 * server on loopback with in-memory tables, seeded from seed.json beside it. It answers
 * POST /conanco/ (routed by the request's "operation"), POST /conanco/api/... (routed by the
 * path), and GET of the image files in images/ by name. Mails it would send (new passwords) are
 * printed and kept in an outbox. Every reply is HTTP 200 JSON with "result" and a "message".
 */
package trxserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One server operation: the request body in, the reply out. */
    public interface Operation {
        JsonObject handle(JsonObject request);
    }

    /** A mail the real backend would send. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String text;

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }
    }

    public static final String ISO_DATE = "yyyy-MM-dd";
    public static final String APP_DATE = "dd-MM-yyyy";

    private static StubServer running;

    final Map<String, Table> tables = new HashMap<>();
    final Map<String, Operation> operations = new HashMap<>();
    final Map<String, Operation> apis = new HashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final File seedFile;
    private final File imagesDir;
    private HttpServer http;
    private boolean held;
    private List<String> heldOperations = new ArrayList<>();
    private List<String> droppedOperations = new ArrayList<>();
    private List<String> failedOperations = new ArrayList<>();
    private int inFlight;

    public StubServer(File folder) {
        seedFile = new File(folder, "seed.json");
        imagesDir = new File(folder, "images");
        UserOps.register(this);
        EventOps.register(this);
        EventAdminOps.register(this);
        GroupOps.register(this);
        CatalogOps.register(this);
        MembershipOps.register(this);
        MessageOps.register(this);
        reset();
    }

    /** The server of this JVM on the given port, started at the first call, as the tests use it. */
    public static synchronized StubServer startOnce(int port) throws IOException {
        if (running == null) {
            running = new StubServer(new File("stubs/server"));
            running.start(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(new File(args.length > 1 ? args[1] : "stubs/server"));
        server.start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ with the seeded accounts:");
        for (Map<String, String> user : server.table("users").rows()) {
            System.out.println("  id " + user.get("id") + ", password " + user.get("password")
                    + ", " + UserOps.privilegeClass(user) + " (" + user.get("name") + ")");
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Forgets every change and the outbox: the tables hold the seed data again. */
    public synchronized void reset() {
        tables.clear();
        outbox.clear();
        holdOperations();
        dropOperations();
        failOperations();
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, String>>> seed = new Gson().fromJson(reader,
                    new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
            for (Map.Entry<String, List<Map<String, String>>> entry : seed.entrySet()) {
                Table table = table(entry.getKey());
                for (Map<String, String> row : entry.getValue()) {
                    if (row.containsKey("dayOffset")) {
                        row.put("eventDate", dayFromToday(Integer.parseInt(row.remove("dayOffset"))));
                    }
                    table.insert(row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed data can't be read: " + seedFile, e);
        }
    }

    /**
     * While held, requests wait before they are answered, as over a slow network; the tests hold
     * them while a screen is being built.
     */
    public void holdReplies(boolean hold) {
        synchronized (outbox) {
            held = hold;
            outbox.notifyAll();
        }
    }

    /**
     * While set, the requests for these operations (or image files, by name) wait before they are
     * answered, so that their replies come in after the others'; with none given, they are
     * answered again.
     */
    public void holdOperations(String... names) {
        synchronized (outbox) {
            heldOperations = Arrays.asList(names);
            outbox.notifyAll();
        }
    }

    /**
     * While set, the requests for these operations are closed unanswered, as when the network
     * fails; with none given, they are answered again.
     */
    public void dropOperations(String... names) {
        synchronized (outbox) {
            droppedOperations = Arrays.asList(names);
        }
    }

    /**
     * While set, the requests for these operations are answered with an HTTP error status and no
     * body, as when the server fails; with none given, they are answered again.
     */
    public void failOperations(String... names) {
        synchronized (outbox) {
            failedOperations = Arrays.asList(names);
        }
    }

    /** Whether every request that came in has been answered. */
    public boolean answeredAll() {
        synchronized (outbox) {
            return inFlight == 0;
        }
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The named table, made empty when it isn't there yet. Its key column is the one that Table.KEYS names. */
    public synchronized Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(Table.KEYS.get(name));
            tables.put(name, table);
        }
        return table;
    }

    synchronized void sendMail(String to, String subject, String text) {
        Mail mail = new Mail(to, subject, text);
        outbox.add(mail);
        System.out.println("Mail to " + to + ": " + subject + "\n" + text);
    }

    List<String> imageNames() {
        String[] names = imagesDir.list();
        List<String> images = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (!name.startsWith("background_")) {
                    images.add(name);
                }
            }
        }
        Collections.sort(images);
        return images;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (outbox) {
            inFlight++;
        }
        try {
            awaitRelease(null);
            if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/conanco/")) {
                JsonObject request;
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    JsonElement body = new JsonParser().parse(reader);
                    request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                }
                String api = path.substring("/conanco/".length());
                String name = api.isEmpty() ? str(request, "operation") : api;
                awaitRelease(name);
                synchronized (outbox) {
                    if (droppedOperations.contains(name)) {
                        return;
                    }
                    if (failedOperations.contains(name)) {
                        exchange.sendResponseHeaders(500, -1);
                        return;
                    }
                }
                Operation operation = api.isEmpty() ? operations.get(name) : apis.get(api);
                JsonObject reply;
                if (operation == null) {
                    reply = fail("Unknown operation");
                } else {
                    synchronized (this) {
                        reply = operation.handle(request);
                    }
                }
                send(exchange, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/controller/login.php") || path.endsWith("/widgets/")) {
                // The admin portal and the info page are web applications of their own, not rebuilt.
                send(exchange, "text/html; charset=UTF-8",
                        "<html><body><h1>TRX</h1><p>Portal page.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                awaitRelease(new File(path).getName());
                File image = new File(imagesDir, new File(path).getName());
                if (image.isFile()) {
                    send(exchange, "image/jpeg", Files.readAllBytes(image.toPath()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            }
        } finally {
            exchange.close();
            synchronized (outbox) {
                inFlight--;
            }
        }
    }

    /** Waits while replies are held, or this operation's are. */
    private void awaitRelease(String operation) throws IOException {
        synchronized (outbox) {
            while (held || heldOperations.contains(operation)) {
                try {
                    outbox.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Helpers shared by the operations.

    static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "success");
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "failure");
        reply.addProperty("message", message);
        return reply;
    }

    /** A success reply carrying rows under the given key. */
    static JsonObject rows(String key, List<String[]> rows, String message) {
        JsonObject reply = ok(message);
        JsonArray array = new JsonArray();
        for (String[] row : rows) {
            JsonArray cells = new JsonArray();
            for (String cell : row) {
                cells.add(cell);
            }
            array.add(cells);
        }
        reply.add(key, array);
        return reply;
    }

    static JsonObject obj(JsonObject request, String key) {
        JsonElement element = request == null ? null : request.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static List<JsonObject> list(JsonObject request, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement element = request.get(key);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The trimmed text of a field, or null when it is missing or blank. */
    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        String value = element.getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /** Copies the given request fields that are set into the row. */
    static void copy(JsonObject from, Map<String, String> row, String... keys) {
        for (String key : keys) {
            String value = str(from, key);
            if (value != null) {
                row.put(key, value);
            }
        }
    }

    static Map<String, String> newRow() {
        return new LinkedHashMap<>();
    }

    /** A date as "yyyy-MM-dd", read from "dd-MM-yyyy" or "yyyy-MM-dd"; null when it is neither. */
    static String isoDate(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : new String[]{ISO_DATE, APP_DATE}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                if (date.length() == 10) {
                    return new SimpleDateFormat(ISO_DATE).format(format.parse(date));
                }
            } catch (ParseException e) {
                // try the other pattern
            }
        }
        return null;
    }

    static String dayFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat(ISO_DATE).format(calendar.getTime());
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
    }
}
