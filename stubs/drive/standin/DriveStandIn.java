// Stand-in for the Google Drive v3 server, which can't be had here: a small HTTP server on
// 127.0.0.1 that serves one folder on disk as a Drive, for DriveServiceHelper's calls only.
// Each subfolder is a Drive folder (id: its name), each image file in it a Drive file whose
// parent is that folder (id: "folder:file"). It answers files.list (q terms joined by " and ":
// mimeType contains '…', mimeType='…', '…' in parents, trashed = false; results by name, paged)
// and files.get with alt=media. Tests and the start run it in-process.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class DriveStandIn implements AutoCloseable {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String FILES = "/drive/v3/files";

    private final File root;
    private final int pageSize;
    private final HttpServer server;

    /** Serves the subfolders of root, pageSize entries a page, on a free loopback port. */
    public DriveStandIn(File root, int pageSize) throws IOException {
        this.root = root;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(FILES, this::handle);
        server.start();
    }

    /** The root URL to give the Drive client. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String webContentLink(String id) {
        return rootUrl() + "uc?id=" + id + "&export=download";
    }

    public String webViewLink(String id) {
        return rootUrl() + "file/d/" + id + "/view";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
            if (path.equals(FILES)) {
                list(exchange, query);
            } else if (path.startsWith(FILES + "/") && "media".equals(query.get("alt"))) {
                media(exchange, path.substring(FILES.length() + 1));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * Pages use the size given to the constructor and ignore any pageSize parameter, which Drive
     * v3 honours; the page token is only the index of the next entry.
     */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        Predicate<JsonObject> match = entry -> true;
        String q = query.get("q");
        if (q != null) {
            for (String term : q.split(" and ")) {
                match = match.and(term(term.trim()));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : entries()) {
            if (match.test(entry)) {
                found.add(entry);
            }
        }
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(found.size(), start + pageSize);
        JsonArray files = new JsonArray();
        // All fields come back whatever the fields parameter asks, whereas Drive v3 returns only
        // the fields requested. The parent is removed, so no parents field is returned at all.
        for (JsonObject entry : found.subList(start, end)) {
            JsonObject file = entry.deepCopy();
            file.remove("parent");
            files.add(file);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", files);
        if (end < found.size()) {
            result.addProperty("nextPageToken", String.valueOf(end));
        }
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Predicate<JsonObject> term(String term) {
        String value = term.contains("'") ? term.substring(term.indexOf('\'') + 1, term.lastIndexOf('\'')) : "";
        if (term.startsWith("mimeType contains ")) {
            return entry -> entry.get("mimeType").getAsString().contains(value);
        }
        if (term.replace(" ", "").startsWith("mimeType='")) {
            return entry -> entry.get("mimeType").getAsString().equals(value);
        }
        if (term.endsWith(" in parents")) {
            return entry -> entry.get("parent").getAsString().equals(value);
        }
        // Matches every entry, since nothing here can be trashed.
        if (term.replace(" ", "").equals("trashed=false")) {
            return entry -> true;
        }
        // Any term outside the four forms above fails with 400 here, while Drive accepts a wider
        // query language.
        throw new IllegalArgumentException("query term not served: " + term);
    }

    /** Every folder and image file, ordered by name. */
    private List<JsonObject> entries() {
        List<JsonObject> entries = new ArrayList<>();
        for (File folder : sorted(root.listFiles(File::isDirectory))) {
            entries.add(entry(folder.getName(), folder.getName(), FOLDER, "root", null));
            for (File file : sorted(folder.listFiles(File::isFile))) {
                String mimeType = imageType(file.getName());
                if (mimeType != null) {
                    entries.add(entry(folder.getName() + ":" + file.getName(), file.getName(), mimeType,
                            folder.getName(), file.length()));
                }
            }
        }
        // Results are always sorted by name; an orderBy parameter is ignored, unlike in Drive v3.
        entries.sort((a, b) -> a.get("name").getAsString().compareTo(b.get("name").getAsString()));
        return entries;
    }

    private JsonObject entry(String id, String name, String mimeType, String parent, Long size) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("name", name);
        entry.addProperty("mimeType", mimeType);
        entry.addProperty("parent", parent);
        if (size != null) {
            entry.addProperty("size", String.valueOf(size));
            entry.addProperty("webContentLink", webContentLink(id));
            entry.addProperty("webViewLink", webViewLink(id));
        }
        return entry;
    }

    private void media(HttpExchange exchange, String id) throws IOException {
        String[] parts = id.split(":", 2);
        File file = parts.length == 2 ? new File(new File(root, parts[0]), parts[1]) : null;
        if (file == null || id.contains("/") || id.contains("..") || !file.isFile()
                || imageType(file.getName()) == null) {
            send(exchange, 404, "text/plain", ("no file " + id).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, imageType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String imageType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            default: return null;
        }
    }

    private static File[] sorted(File[] files) {
        File[] result = files == null ? new File[0] : files;
        Arrays.sort(result);
        return result;
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                parameters.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
