// Stand-in for the period diary app's server (accounts, data sync and update offers), written for this app.
// Run: java stubs/server/AppServer.java <port> <data.properties>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/** Small HTTP server keeping accounts and the update offer in a properties file. */
public class AppServer {
    private final Properties props = new Properties();
    private final File data;

    private AppServer(File data) throws IOException {
        this.data = data;
        if (data.isFile()) {
            try (Reader r = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
                props.load(r);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("AppServer listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    /** Loads the data file and starts serving on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port, File data) throws IOException {
        AppServer app = new AppServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", app::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            boolean post = method.equals("POST");
            if (post && (path.equals("/login") || path.equals("/push") || path.equals("/password"))) {
                Map<String, String> form = parseFields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String answer = path.equals("/login") ? login(form)
                        : path.equals("/push") ? push(form) : password(form);
                send(ex, 200, "application/json", answer);
            } else if (path.equals("/update") && method.equals("GET")) {
                send(ex, 200, "application/json", update(ex));
            } else if (path.startsWith("/download/") && method.equals("GET")) {
                download(ex, path.substring("/download/".length()));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", "server error");
            } catch (IOException | RuntimeException ignored) {
                // Headers were already sent.
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String login(Map<String, String> f) {
        String account = f.get("account");
        if (!passwordMatches(account, f.get("password"))) {
            return "false";
        }
        StringBuilder sb = new StringBuilder("{");
        appendField(sb, "name", account);
        appendField(sb, "password", props.getProperty("user." + account + ".password"));
        appendField(sb, "saveObjectJson", props.getProperty("user." + account + ".saveObjectJson"));
        appendField(sb, "iconJson", props.getProperty("user." + account + ".iconJson"));
        return sb.append('}').toString();
    }

    private synchronized String push(Map<String, String> f) throws IOException {
        String account = f.get("name");
        if (!passwordMatches(account, f.get("password"))) {
            return "false";
        }
        if (f.get("saveObjectJson") != null) {
            props.setProperty("user." + account + ".saveObjectJson", f.get("saveObjectJson"));
        }
        if (f.get("iconJson") != null) {
            props.setProperty("user." + account + ".iconJson", f.get("iconJson"));
        }
        save();
        return "true";
    }

    private synchronized String password(Map<String, String> f) throws IOException {
        String account = f.get("account");
        String newPassword = f.get("password");
        if (account == null || newPassword == null || props.getProperty("user." + account + ".password") == null) {
            return "false";
        }
        props.setProperty("user." + account + ".password", newPassword);
        save();
        return "true";
    }

    private synchronized String update(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        long clientVersion;
        try {
            clientVersion = Long.parseLong(parseFields(query == null ? "" : query).get("version_code").trim());
        } catch (RuntimeException e) {
            return "{\"errorCode\":2,\"errorReason\":\"参数错误\"}";
        }
        long newest;
        try {
            newest = Long.parseLong(props.getProperty("update.versionCode", "").trim());
        } catch (NumberFormatException e) {
            newest = Long.MIN_VALUE; // no usable offer
        }
        if (newest <= clientVersion) {
            return "{\"errorCode\":1,\"errorReason\":\"当前已是最新版本\"}";
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        String url = "http://" + host + "/download/" + updateFile().getName();
        return "{\"errorCode\":0,\"errorReason\":" + quote(props.getProperty("update.notes", ""))
                + ",\"url\":" + quote(url) + "}";
    }

    private void download(HttpExchange ex, String name) throws IOException {
        File file;
        synchronized (this) {
            file = updateFile();
        }
        if (file == null || name.isEmpty() || !name.equals(file.getName()) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The offered package; a relative path is taken from the data file's folder.
    private File updateFile() {
        String path = props.getProperty("update.file");
        if (path == null || path.isEmpty()) {
            return null;
        }
        File f = new File(path);
        return f.isAbsolute() ? f : new File(data.getAbsoluteFile().getParentFile(), path);
    }

    private boolean passwordMatches(String account, String password) {
        String stored = account == null ? null : props.getProperty("user." + account + ".password");
        return stored != null && stored.equals(password);
    }

    private void save() throws IOException {
        try (Writer w = Files.newBufferedWriter(data.toPath(), StandardCharsets.UTF_8)) {
            props.store(w, "AppServer data");
        }
    }

    private static Map<String, String> parseFields(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                // Skip a badly encoded pair.
            }
        }
        return fields;
    }

    private static void appendField(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(key)).append(':').append(quote(value));
        }
    }

    // JSON string literal: escapes quote, backslash and control characters.
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
