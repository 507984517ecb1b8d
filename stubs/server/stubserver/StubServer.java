package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the app's backend (the api, easyApi and file-service hosts), which can't be had
 * here. A small working server on the JDK's built-in HTTP server, listening on 127.0.0.1 and
 * serving from its own data folder (see data/README.md):
 * <ul>
 * <li>GET /api/app/check/update?platform=&amp;versionName= : compares the caller's version with the
 * newest release of that platform in data/config.json and answers {status, err, data} with data
 * shaped as UpdateInfo {needUpdate, forceUpdate, versionName, content, url}. The update is forced
 * when the caller is older than the release's minVersionName.</li>
 * <li>POST /merchantapi/webconfig/getConfigBykeyAndCity, JSON {key, cityCode, secCityCode}: the
 * config for that key and city (exact city and second-level city, else the whole city, else the
 * country-wide entry with empty codes) as ADInfo {image, link, expire}; the envelope's failure
 * (status 1) when there is none.</li>
 * <li>POST /service/file/batchUploadStaticFile (multipart: key, files&lt;i&gt;): stores each file
 * under data/uploads/&lt;key&gt;/ and answers [{fileUrl}] in the order of i.</li>
 * <li>GET /files/... (what it ships: APK, images, audio, pages) and /uploads/... (what it stored);
 * GET / is files/index.html.</li>
 * </ul>
 * Relative paths in config.json ("files/ad.png") and stored files are answered as absolute URLs on
 * the host the caller reached (its Host header), so the caller gets URLs it can open. config.json is read on every request, so edits take effect at once. An unknown path answers
 * HTTP 404, a wrong method 405, an unreadable config.json 500.
 * <p>
 * By hand (after mvn test-compile):
 * java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
 * stubserver.StubServer 8080 stubs/server/data
 */
public final class StubServer {

    private static final String UPDATE_PATH = "/api/app/check/update";
    private static final String WEB_CONFIG_PATH = "/merchantapi/webconfig/getConfigBykeyAndCity";
    private static final String UPLOAD_PATH = "/service/file/batchUploadStaticFile";

    /**
     * Envelope status of a failure the server explains in err (SSCallback counts 200 and 0 as
     * success).
     */
    private static final int STATUS_FAIL = 1;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final Gson gson = new Gson();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger uploadCount = new AtomicInteger();

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server on 127.0.0.1 at the port (0 = a free port), serving from dataDir.
     */
    public static StubServer start(int port, File dataDir) throws IOException {
        if (!new File(dataDir, "config.json").isFile()) {
            throw new IOException("no config.json in " + dataDir);
        }
        StubServer stubServer = new StubServer(port, dataDir);
        stubServer.server.start();
        return stubServer;
    }

    /**
     * "http://127.0.0.1:&lt;port&gt;", without a trailing "/".
     */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Every request answered so far, as "METHOD /path?query".
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: StubServer <port> <dataDir>");
            System.exit(2);
        }
        StubServer stubServer = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stub server at " + stubServer.rootUrl() + "/ serving " + stubServer.dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        int code;
        try {
            if (UPDATE_PATH.equals(path)) {
                code = "GET".equals(method) ? sendJson(exchange, checkUpdate(exchange, query)) : sendEmpty(exchange, 405);
            } else if (WEB_CONFIG_PATH.equals(path)) {
                code = "POST".equals(method) ? sendJson(exchange, webConfig(exchange)) : sendEmpty(exchange, 405);
            } else if (UPLOAD_PATH.equals(path)) {
                code = "POST".equals(method) ? sendJson(exchange, upload(exchange)) : sendEmpty(exchange, 405);
            } else if (path.equals("/") || path.startsWith("/files/") || path.startsWith("/uploads/")) {
                code = "GET".equals(method) ? sendFile(exchange, path.equals("/") ? "/files/index.html" : path) : sendEmpty(exchange, 405);
            } else {
                code = sendEmpty(exchange, 404);
            }
        } catch (Exception e) {
            code = exchange.getResponseCode();
            if (code == -1) {
                e.printStackTrace();
                code = sendEmpty(exchange, 500);
            } else {
                System.out.println("stub server: the caller left during the answer (" + e + ")");
            }
        } finally {
            exchange.close();
        }
        System.out.println("stub server: " + method + " " + path + " -> " + code);
    }

    /************************ update ************************/

    private JsonObject checkUpdate(HttpExchange exchange, String query) throws IOException {
        Map<String, String> params = parseQuery(query);
        String platform = params.get("platform");
        String versionName = params.get("versionName");
        if (isEmpty(platform) || isEmpty(versionName)) {
            return failure("platform and versionName are required");
        }
        JsonObject newest = null;
        for (JsonElement element : array(readConfig(), "releases")) {
            JsonObject release = element.getAsJsonObject();
            if (platform.equals(string(release, "platform"))
                    && (newest == null || compareVersions(string(release, "versionName"), string(newest, "versionName")) > 0)) {
                newest = release;
            }
        }
        JsonObject info = new JsonObject();
        if (newest == null) {
            info.addProperty("needUpdate", false);
            info.addProperty("forceUpdate", false);
            info.addProperty("versionName", versionName);
            return success(info);
        }
        boolean needUpdate = compareVersions(versionName, string(newest, "versionName")) < 0;
        String minVersionName = string(newest, "minVersionName");
        info.addProperty("needUpdate", needUpdate);
        info.addProperty("forceUpdate", needUpdate && !isEmpty(minVersionName) && compareVersions(versionName, minVersionName) < 0);
        info.addProperty("versionName", string(newest, "versionName"));
        info.addProperty("content", string(newest, "content"));
        info.addProperty("url", absoluteUrl(exchange, string(newest, "apk")));
        return success(info);
    }

    /**
     * Compares dotted versions number by number ("1.10.0" is newer than "1.9.2"); missing parts
     * count as 0, so "1.1" equals "1.1.0".
     */
    static int compareVersions(String a, String b) {
        String[] as = a.trim().split("\\D+");
        String[] bs = b.trim().split("\\D+");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length && !as[i].isEmpty() ? Long.parseLong(as[i]) : 0;
            long y = i < bs.length && !bs[i].isEmpty() ? Long.parseLong(bs[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /************************ web config (splash ad) ************************/

    private JsonObject webConfig(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return failure("the body must be a JSON object {key, cityCode, secCityCode}");
        }
        String key = string(body, "key");
        String cityCode = string(body, "cityCode");
        String secCityCode = string(body, "secCityCode");
        if (isEmpty(key)) {
            return failure("key is required");
        }
        // Best match: the exact second-level city, then the whole city, then the country-wide entry.
        JsonObject best = null;
        int bestRank = 0;
        for (JsonElement element : array(readConfig(), "webConfigs")) {
            JsonObject config = element.getAsJsonObject();
            if (!key.equals(string(config, "key"))) {
                continue;
            }
            String city = string(config, "cityCode");
            String secCity = string(config, "secCityCode");
            int rank = 0;
            if (!isEmpty(city) && city.equals(cityCode) && !isEmpty(secCity) && secCity.equals(secCityCode)) {
                rank = 3;
            } else if (!isEmpty(city) && city.equals(cityCode) && isEmpty(secCity)) {
                rank = 2;
            } else if (isEmpty(city) && isEmpty(secCity)) {
                rank = 1;
            }
            if (rank > bestRank) {
                best = config;
                bestRank = rank;
            }
        }
        if (best == null) {
            return failure("no config for key " + key + " in city " + cityCode + "/" + secCityCode);
        }
        JsonObject ad = new JsonObject();
        ad.addProperty("image", absoluteUrl(exchange, string(best, "image")));
        ad.addProperty("link", absoluteUrl(exchange, string(best, "link")));
        ad.addProperty("expire", best.has("expire") ? best.get("expire").getAsInt() : 0);
        return success(ad);
    }

    /************************ upload ************************/

    private JsonObject upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null ? null : headerParam(contentType, "boundary");
        if (contentType == null || !contentType.startsWith("multipart/form-data") || boundary == null) {
            return failure("the body must be multipart/form-data");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        // files<i> ordered by i
        TreeMap<Integer, Part> files = new TreeMap<>();
        for (Part part : parseMultipart(readBody(exchange), boundary)) {
            if (part.fileName == null) {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            } else if (part.name != null && part.name.matches("files\\d+")) {
                files.put(Integer.parseInt(part.name.substring(5)), part);
            }
        }
        String key = fields.get("key");
        if (isEmpty(key) || !key.matches("[A-Za-z0-9_-]+")) {
            return failure("key is required (letters, digits, _ or -)");
        }
        if (files.isEmpty()) {
            return failure("no files0..filesN in the upload");
        }
        File dir = new File(new File(dataDir, "uploads"), key);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        JsonArray answer = new JsonArray();
        for (Part part : files.values()) {
            String name = new File(part.fileName.replace('\\', '/')).getName().replaceAll("[^A-Za-z0-9._-]", "_");
            String stored = uploadCount.incrementAndGet() + "_" + System.currentTimeMillis() + "_" + name;
            Files.write(new File(dir, stored).toPath(), part.content);
            JsonObject info = new JsonObject();
            info.addProperty("fileUrl", absoluteUrl(exchange, "uploads/" + key + "/" + stored));
            answer.add(info);
        }
        return success(answer);
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] content;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            throw new IOException("no multipart boundary in the body");
        }
        while (true) {
            int afterDelimiter = start + delimiter.length;
            if (afterDelimiter + 2 <= body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                return parts;                                   // closing delimiter
            }
            int headersStart = afterDelimiter + 2;              // skips CRLF
            int headersEnd = indexOf(body, headerEnd, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                throw new IOException("broken multipart body");
            }
            Part part = new Part();
            for (String line : new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                }
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = next - 2;                          // CRLF before the delimiter
            part.content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            parts.add(part);
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The value of name=... (quoted or not) in a header such as Content-Type or
     * Content-Disposition; null when absent.
     */
    private static String headerParam(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                String value = p.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    /************************ files ************************/

    private int sendFile(HttpExchange exchange, String path) throws IOException {
        Path root = dataDir.toPath().normalize();
        Path file = root.resolve(URLDecoder.decode(path.substring(1), "UTF-8")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            return sendEmpty(exchange, 404);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
        return 200;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /************************ helpers ************************/

    private JsonObject readConfig() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "config.json").toPath()), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("config.json is not a JSON object", e);
        }
    }

    /**
     * A path relative to the data folder becomes a URL on the host the caller reached; absolute
     * URLs and "" stay as they are.
     */
    private static String absoluteUrl(HttpExchange exchange, String pathOrUrl) {
        if (isEmpty(pathOrUrl) || pathOrUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return pathOrUrl;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (isEmpty(host)) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/" + (pathOrUrl.startsWith("/") ? pathOrUrl.substring(1) : pathOrUrl);
    }

    private static JsonObject success(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", 200);
        envelope.addProperty("err", "");
        envelope.add("data", data);
        return envelope;
    }

    private static JsonObject failure(String err) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", STATUS_FAIL);
        envelope.addProperty("err", err);
        envelope.add("data", JsonNull.INSTANCE);
        return envelope;
    }

    private int sendJson(HttpExchange exchange, JsonObject envelope) throws IOException {
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return 200;
    }

    private static int sendEmpty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        return code;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
