/*
 * Stand-in for the app's back end (the REST server that logic/transport/ServerUrls points at).
 *
 * A plain HTTP server on 127.0.0.1 that answers every request from JSON files in a data folder:
 *   - the request path picks the file: GET /base/aas/auth.json -> <data>/base/aas/auth.json;
 *     a path that names no file is tried with ".json" added (/base/aas/auth/token ->
 *     <data>/base/aas/auth/token.json); query strings are ignored;
 *   - a GET (or any method other than POST) with no file gets 404 and the app's error envelope;
 *   - a POST is answered by its file when one exists, else by the app's success envelope
 *     ({"code":1}, BaseResp.OK);
 *   - every POST is appended as one JSON line (time, method, path, query, body) to
 *     <data>/requests.log, so a run can read what the app sent;
 *   - in a served file, the text ${host} stands for this server's host:port (the login reply
 *     names servers as protocol + host, e.g. "uri":"${host}"); other files are served as they are;
 *   - an upload (POST /commons/file/upload.json, multipart, its file in the part named "file") with
 *     no data file of its own is the stand-in's own work: it stores the file as
 *     <data>/commons/file/<id>, each upload its own new id, and answers with that id, the file's
 *     name and size, its path (the id, which the app resolves against the login's fileServer) and
 *     its url, as FileResp's file and fileInfo; the stored file is then served at that url.
 * No answer is written in this file: everything the app reads comes from the data folder or, for an
 * upload, from the uploaded file.
 *
 * Start from the command line (Java 17, single-file source launch, no build needed):
 *   java stubs/server/src/main/java/stubserver/Server.java <data-dir> [port]   (port 8910 if left out)
 * or in-process from a test:
 *   Server s = Server.start(dataDir, 0);  ... s.getBaseUrl() ...  s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The back-end stand-in: answers requests from the JSON files of a data folder. */
public class Server {

    public static final int DEFAULT_PORT = 8910;

    /** The app's success envelope: BaseResp.OK is code 1, which every caller checks. */
    static final String SUCCESS_ENVELOPE = "{\"code\":1,\"msg\":\"\"}";

    /** The app's error envelope: any code other than 1 is a failure; msg is what a screen shows. */
    static final String NOT_FOUND_ENVELOPE = "{\"code\":0,\"msg\":\"%s\"}";

    /** Where the app uploads files (FileManager.uploadFileWithOptions). */
    static final String UPLOAD_PATH = "/commons/file/upload.json";

    private final File dataDir;
    private final File logFile;
    private final HttpServer http;
    private final ExecutorService executor;
    private volatile boolean verbose;

    private Server(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        if (!this.dataDir.isDirectory()) {
            throw new IOException("Not a folder: " + dataDir);
        }
        this.logFile = new File(this.dataDir, "requests.log");
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) answering from dataDir. */
    public static Server start(File dataDir, int port) throws IOException {
        Server server = new Server(dataDir, port);
        server.http.start();
        return server;
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The port it listens on (the chosen one when started with port 0). */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value the app's base URL setting takes. */
    public String getBaseUrl() {
        return "http://" + getHost();
    }

    /** The log of POSTs, one JSON line each. */
    public File getLogFile() {
        return logFile;
    }

    private String getHost() {
        return "127.0.0.1:" + getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            boolean post = "POST".equals(method);
            if (post) {
                log(method, path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }

            File file = findFile(path);
            int status;
            String answer = null;
            String type = file == null || file.getName().endsWith(".json")
                    ? "application/json; charset=utf-8" : contentType(file.getName());
            byte[] stored = file != null ? Files.readAllBytes(file.toPath()) : null;
            if (file != null) {
                status = 200;
                if (isText(type) || type.contains("javascript")) { // others (uploads) go as they are
                    answer = new String(stored, StandardCharsets.UTF_8).replace("${host}", getHost());
                }
            } else if (post && UPLOAD_PATH.equals(path)) {
                status = 200;
                answer = storeUpload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (post) {
                status = 200;
                answer = SUCCESS_ENVELOPE;
            } else {
                status = 404;
                answer = String.format(NOT_FOUND_ENVELOPE, escape("No data for " + path));
            }
            if (verbose) {
                System.out.printf("%s %s -> %d%s%n", method, path, status,
                        file != null ? " " + dataDir.toPath().relativize(file.toPath()) : "");
            }
            send(exchange, status, type, answer != null ? answer.getBytes(StandardCharsets.UTF_8) : stored);
        } finally {
            exchange.close();
        }
    }

    /** Stores the "file" part of a multipart upload under a new id and answers as an upload does. */
    private synchronized String storeUpload(String contentType, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        String boundary = contentType == null ? "" : contentType.replaceAll("(?i)^.*boundary=\"?([^\";]*).*$", "$1");
        int part = text.indexOf("name=\"file\"");
        int name = part < 0 ? -1 : text.indexOf("filename=\"", part);
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 || boundary.isEmpty() ? -1 : text.indexOf("\r\n--" + boundary, start + 4);
        if (end < 0) {
            return String.format(NOT_FOUND_ENVELOPE, "No file in the upload");
        }
        String fileName = name < 0 || name > start ? ""
                : URLDecoder.decode(text.substring(name + 10, text.indexOf('"', name + 10)), StandardCharsets.UTF_8);
        File folder = new File(dataDir, "commons/file");
        Files.createDirectories(folder.toPath());
        int id = 1;
        while (new File(folder, String.valueOf(id)).exists()) {
            id++;
        }
        Files.write(new File(folder, String.valueOf(id)).toPath(),
                text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        String info = String.format("{\"id\":\"%1$d\",\"name\":\"%2$s\",\"size\":%3$d,\"path\":\"%1$d\","
                + "\"url\":\"http://%4$s/commons/file/%1$d\"}", id, escape(fileName), end - start - 4, getHost());
        return "{\"code\":1,\"msg\":\"\",\"file\":" + info + ",\"fileInfo\":" + info + "}";
    }

    /** The file a request path names: the path itself, else the path with ".json" added. */
    private File findFile(String path) {
        if (path == null || path.contains("..")) {
            return null;
        }
        String relative = path.replaceAll("^/+", "");
        if (relative.isEmpty()) {
            return null;
        }
        File exact = new File(dataDir, relative);
        if (exact.isFile()) {
            return exact;
        }
        if (!relative.endsWith(".json")) {
            File json = new File(dataDir, relative.replaceAll("/+$", "") + ".json");
            if (json.isFile()) {
                return json;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html; charset=utf-8";
        if (name.endsWith(".css")) return "text/css; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** Appends one request as one JSON line; text bodies are kept, others only counted. */
    private synchronized void log(String method, String path, String query, String contentType,
                                  byte[] body) throws IOException {
        StringBuilder line = new StringBuilder();
        line.append("{\"time\":\"").append(Instant.now()).append('"')
                .append(",\"method\":\"").append(escape(method)).append('"')
                .append(",\"path\":\"").append(escape(path)).append('"');
        if (query != null) {
            line.append(",\"query\":\"").append(escape(query)).append('"');
        }
        if (contentType != null) {
            line.append(",\"contentType\":\"").append(escape(contentType)).append('"');
        }
        if (isText(contentType)) {
            line.append(",\"body\":\"").append(escape(new String(body, StandardCharsets.UTF_8))).append('"');
        } else {
            line.append(",\"bodyBytes\":").append(body.length);
        }
        line.append("}\n");
        try (Writer w = Files.newBufferedWriter(logFile.toPath(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            w.write(line.toString());
        }
    }

    private static boolean isText(String contentType) {
        if (contentType == null) {
            return true;
        }
        String t = contentType.toLowerCase();
        return t.startsWith("text/") || t.contains("json") || t.contains("xml")
                || t.startsWith("application/x-www-form-urlencoded");
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    /** java Server.java <data-dir> [port] */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java Server.java <data-dir> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        Server server = start(new File(args[0]), port);
        server.verbose = true;
        System.out.println("Back-end stand-in on " + server.getBaseUrl() + ", data " + server.dataDir
                + ", posts logged to " + server.logFile);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
