/*
 * Answers the Unsplash-shaped photo API without any access key. The real Unsplash API answers 401
 * to a request that carries no Client-ID authorization. handle() here reads only the method, path,
 * query and Host header, so a request with a wrong key or none still gets data.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's remote servers, for the tests and the start command: the app's content
 * server (ringtone covers and audio under /website/RingtoneMaker, live-wallpaper and call-screen
 * lists and media under /website/RingWall) and the Unsplash-shaped photo API that the wallpaper
 * screens call. A local HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that serves,
 * from stubs/data (relative to the working directory, the project root):
 * <ul>
 * <li>any file under stubs/data/www, by its path;</li>
 * <li>an image path (.png .jpg .jpeg .webp) with no file: a solid-colour PNG made on request, in
 * the colour that the data gives the item naming it (else one derived from the path), sized by the
 * w and h parameters, at most 64 px;</li>
 * <li>/api/...: photos, search, topics, collections and download locations, computed from
 * stubs/data/photos.json and collections.json, 30 a page.</li>
 * </ul>
 * Answers point back at this server through the request's Host header.
 */
public final class StubServer {
    private static final Path DATA = Paths.get("stubs", "data").toAbsolutePath().normalize();
    private static final Path WWW = DATA.resolve("www");
    private static final int MAX_IMAGE = 64;
    private static final Map<String, Integer> COLOR_NAMES = Map.of("red", 0xD32F2F, "orange", 0xF57C00,
            "yellow", 0xFBC02D, "green", 0x388E3C, "teal", 0x00897B, "blue", 0x1976D2, "purple", 0x7B1FA2,
            "magenta", 0xC2185B, "black", 0x212121, "white", 0xFAFAFA);
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
    private static final String BASE83 =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz#$%*+,-.:;=?@[]^_{|}~";
    private static final Map<String, String> TYPES = Map.of("json", "application/json; charset=utf-8",
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "ogg", "audio/ogg", "wav", "audio/wav", "mp4", "video/mp4",
            "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "webp", "image/webp");

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, Object>> photos;
    private final List<Map<String, Object>> collections;
    /** The colour of each image file name and item id that the data files give a colour. */
    private final Map<String, String> colors = new HashMap<>();

    private StubServer() throws IOException {
        photos = readList(DATA.resolve("photos.json"));
        collections = readList(DATA.resolve("collections.json"));
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).collect(Collectors.toList())) {
                indexColors(GSON.fromJson(Files.readString(file), Object.class), null);
            }
        }
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            Path file = WWW.resolve(path.substring(1)).normalize();
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 405, "text/plain", "GET only\n".getBytes(UTF_8));
            } else if (path.startsWith("/api/")) {
                api(exchange, path.substring(4), query, base);
            } else if (file.startsWith(WWW) && Files.isRegularFile(file)) {
                long size = Files.size(file);
                exchange.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(extension(path), "application/octet-stream"));
                exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
                Files.copy(file, exchange.getResponseBody());
            } else if (extension(path).matches("png|jpe?g|webp")) {
                // Always a PNG in this stub. A path ending .jpg with fm=jpg, as imageUrl() builds
                // it, still gets image/png, while Unsplash's image host returns JPEG for fm=jpg.
                // Sizes above 64 px are scaled down here, where that host returns the w and h
                // asked for. For example, w=1080 gives a 64 x 64 image here.
                send(exchange, 200, "image/png", image(path, query));
            } else {
                send(exchange, 404, "text/plain", ("No file " + path + "\n").getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", (e + "\n").getBytes(UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The photo API; path is what follows /api. */
    private void api(HttpExchange exchange, String path, Map<String, String> query, String base) throws IOException {
        String[] parts = path.split("/");
        // "/photos/ID/download" becomes "photos/*/download".
        String route = parts.length == 4 ? parts[1] + "/*/" + parts[3] : path.substring(1);
        String id = parts.length == 4 ? parts[2] : null;
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        // Unsplash gives per_page a default of 10 and caps it at 30. Here the default is 30 and
        // there is no cap, so per_page=100 returns up to 100 items a page; both values are only
        // raised to at least 1.
        int perPage = Math.max(1, Integer.parseInt(query.getOrDefault("per_page", "30")));
        String words = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        Object answer = null;
        switch (route) {
            case "photos":
                answer = photoPage(photos, page, perPage, base);
                break;
            case "photos/*/download":
                Map<String, Object> photo = find(photos, id);
                answer = photo == null ? null : map("url", imageUrl(photo, base));
                break;
            case "topics":
                answer = topicPage(page, perPage, base);
                break;
            case "topics/*/photos":
                List<Map<String, Object>> inTopic = photos.stream()
                        .filter(p -> ((List<?>) p.get("topics")).contains(id)).collect(Collectors.toList());
                answer = inTopic.isEmpty() ? null : photoPage(inTopic, page, perPage, base);
                break;
            case "collections":
                answer = collectionPage(collections, page, perPage, base);
                break;
            case "collections/*/photos":
                answer = find(collections, id) == null ? null : photoPage(inCollection(id), page, perPage, base);
                break;
            case "search/photos":
            case "search/collections":
                if (words.isEmpty()) {
                    sendJson(exchange, 400, map("errors", List.of("query is missing")));
                    return;
                }
                boolean forPhotos = route.equals("search/photos");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> item : forPhotos ? photos : collections) {
                    String text = (forPhotos ? searchText(item) : item.get("title") + " " + item.get("description"))
                            .toLowerCase(Locale.ROOT);
                    if (Stream.of(words.split("\\s+")).allMatch(text::contains)) {
                        found.add(item);
                    }
                }
                answer = map("total", found.size(), "total_pages", (found.size() + perPage - 1) / perPage,
                        "results", forPhotos ? photoPage(found, page, perPage, base) : collectionPage(found, page, perPage, base));
                break;
            default:
        }
        if (answer == null) {
            sendJson(exchange, 404, map("errors", List.of("Couldn't find " + path)));
        } else {
            sendJson(exchange, 200, answer);
        }
    }

    private List<Object> photoPage(List<Map<String, Object>> items, int page, int perPage, String base) {
        return page(items, page, perPage).stream().map(p -> photoJson(p, base)).collect(Collectors.toList());
    }

    private List<Object> collectionPage(List<Map<String, Object>> items, int page, int perPage, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> collection : page(items, page, perPage)) {
            String id = (String) collection.get("id");
            List<Map<String, Object>> members = inCollection(id);
            out.add(map("id", id, "title", collection.get("title"), "description", collection.get("description"),
                    "published_at", collection.get("published_at"), "total_photos", members.size(), "private", false,
                    "cover_photo", members.isEmpty() ? null : photoJson(members.get(0), base),
                    "user", userJson(collection, base),
                    "links", map("self", base + "/api/collections/" + id, "photos", base + "/api/collections/" + id + "/photos")));
        }
        return out;
    }

    /** The topics are those the photos name, in order of first use. */
    private List<Object> topicPage(int page, int perPage, String base) {
        List<Object> out = new ArrayList<>();
        List<String> ids = photos.stream().flatMap(p -> ((List<?>) p.get("topics")).stream())
                .map(String::valueOf).distinct().collect(Collectors.toList());
        for (String id : page(ids, page, perPage)) {
            List<Map<String, Object>> members = photos.stream()
                    .filter(p -> ((List<?>) p.get("topics")).contains(id)).collect(Collectors.toList());
            out.add(map("id", id, "slug", id, "title", id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1),
                    "total_photos", members.size(), "cover_photo", photoJson(members.get(0), base)));
        }
        return out;
    }

    private Map<String, Object> photoJson(Map<String, Object> photo, String base) {
        String id = (String) photo.get("id");
        String image = imageUrl(photo, base);
        return map("id", id, "created_at", photo.get("created_at"), "width", photo.get("width"),
                "height", photo.get("height"), "color", photo.get("color"), "blur_hash", blurHash((String) photo.get("color")),
                "description", photo.get("description"), "alt_description", photo.get("description"),
                "likes", photo.get("likes"), "user", userJson(photo, base),
                "urls", map("raw", image, "full", image + "&q=85", "regular", image + "&w=1080",
                        "small", image + "&w=400", "thumb", image + "&w=200"),
                "links", map("self", base + "/api/photos/" + id, "download", image,
                        "download_location", base + "/api/photos/" + id + "/download"));
    }

    private static Map<String, Object> userJson(Map<String, Object> item, String base) {
        Map<?, ?> user = (Map<?, ?>) item.get("user");
        String avatar = base + "/images/users/" + user.get("username") + ".png";
        return map("id", user.get("username"), "username", user.get("username"), "name", user.get("name"),
                "profile_image", map("small", avatar + "?w=32", "medium", avatar + "?w=64", "large", avatar + "?w=128"));
    }

    private static String imageUrl(Map<String, Object> photo, String base) {
        return base + "/images/photos/" + photo.get("id") + ".jpg?fm=jpg";
    }

    private String searchText(Map<String, Object> photo) {
        StringBuilder text = new StringBuilder().append(photo.get("description")).append(' ')
                .append(colorName((String) photo.get("color"))).append(' ')
                .append(((Map<?, ?>) photo.get("user")).get("name")).append(' ').append(photo.get("topics"));
        for (Object id : (List<?>) photo.get("collections")) {
            text.append(' ').append(find(collections, (String) id).get("title"));
        }
        return text.toString();
    }

    /** The nearest of the colour names that the app's colour screen searches by. */
    private static String colorName(String hex) {
        int rgb = Integer.parseInt(hex.substring(1), 16);
        String best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Map.Entry<String, Integer> named : COLOR_NAMES.entrySet()) {
            long distance = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                long d = ((rgb >> shift) & 0xFF) - ((named.getValue() >> shift) & 0xFF);
                distance += d * d;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = named.getKey();
            }
        }
        return best;
    }

    private List<Map<String, Object>> inCollection(String id) {
        return photos.stream().filter(p -> ((List<?>) p.get("collections")).contains(id)).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> items, int page, int perPage) {
        int from = (int) Math.min(items.size(), (long) (page - 1) * perPage);
        return items.subList(from, Math.min(items.size(), from + perPage));
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        return items.stream().filter(item -> item.get("id").equals(id)).findFirst().orElse(null);
    }

    /**
     * Maps each image file name found in a JSON object (or its children) to the colour that the
     * object gives as a "#RRGGBB" value, and the object's id to that colour.
     */
    private void indexColors(Object node, String color) {
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            for (Object value : map.values()) {
                if (value instanceof String && ((String) value).matches("#[0-9A-Fa-f]{6}")) {
                    color = (String) value;
                }
            }
            if (color != null && map.get("id") != null) {
                colors.putIfAbsent(String.valueOf(map.get("id")), color);
            }
            for (Object value : map.values()) {
                indexColors(value, color);
            }
        } else if (node instanceof List) {
            for (Object value : (List<?>) node) {
                indexColors(value, color);
            }
        } else if (node instanceof String && color != null && extension((String) node).matches("png|jpe?g|webp")) {
            colors.putIfAbsent(fileName((String) node), color);
        }
    }

    /** A PNG for an image path that has no file: its item's colour, w x h capped at 64 px. */
    private byte[] image(String path, Map<String, String> query) throws IOException {
        String name = fileName(path);
        String color = colors.get(name);
        if (color == null) {
            color = colors.get(name.substring(0, name.lastIndexOf('.')));
        }
        int rgb = color != null ? Integer.parseInt(color.substring(1), 16) : path.hashCode() & 0xFFFFFF;
        int width = Integer.parseInt(query.getOrDefault("w", query.getOrDefault("h", "32")));
        int height = Integer.parseInt(query.getOrDefault("h", String.valueOf(width)));
        int largest = Math.max(width, height);
        if (largest > MAX_IMAGE) {
            width = Math.max(1, width * MAX_IMAGE / largest);
            height = Math.max(1, height * MAX_IMAGE / largest);
        }
        // Rows of filter byte 0 followed by RGB pixels, zlib-compressed into one IDAT chunk.
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits a channel, RGB, no interlace
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes(US_ASCII));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A BlurHash of one component: the plain colour. */
    private static String blurHash(String color) {
        // Real Unsplash blur_hash values usually encode the photo with several components. This
        // one has only the DC term: the size flag and AC flag are both "0", then four base-83
        // digits of the RGB value, so a placeholder built from it is one flat colour.
        int rgb = Integer.parseInt(color.substring(1), 16);
        StringBuilder hash = new StringBuilder("00");
        for (int divisor = 83 * 83 * 83; divisor > 0; divisor /= 83) {
            hash.append(BASE83.charAt(rgb / divisor % 83));
        }
        return hash.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> readList(Path file) throws IOException {
        return (List<Map<String, Object>>) GSON.fromJson(Files.readString(file), Object.class);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return query;
    }

    private static String fileName(String path) {
        String name = path.replaceAll("[?#].*", "");
        return name.substring(name.lastIndexOf('/') + 1);
    }

    private static String extension(String path) {
        String name = fileName(path);
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, TYPES.get("json"), GSON.toJson(answer).getBytes(UTF_8));
    }

    /**
     * Sets only Content-Type. Real Unsplash answers also carry X-Ratelimit-Limit and
     * X-Ratelimit-Remaining headers, so code that reads them finds none in this stub.
     */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
