// Stand-in for the station API server, the song-cover lookup and the radio streams (with ICY titles): one small server on loopback.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the radio app's outside services on this machine's loopback: the station API (top stations,
 * genres, stations by category, search), the song cover lookup, the station/genre/cover images and the radio
 * streams with ICY titles, all served from its data file (system property "stubserver.data", default
 * stubs/main/stubserver/data.json).
 */
public class RadioStubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private volatile boolean running = true;

    private RadioStubServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(
                System.getProperty("stubserver.data", "stubs/main/stubserver/data.json")), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "radio-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port, 0 = a free one.
     */
    public static RadioStubServer start(int port) throws IOException {
        return new RadioStubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops the server and ends the open streams.
     */
    public void stop() {
        running = false;
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Usage: RadioStubServer [port], default 8080.
     */
    public static void main(String[] args) throws IOException {
        RadioStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Radio stub server on http://localhost:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api/stations")) {
                sendJson(exchange, page(data.getAsJsonArray("stations"), query));
            } else if (path.equals("/api/genres")) {
                sendJson(exchange, page(data.getAsJsonArray("genres"), query));
            } else if (path.equals("/api/category")) {
                sendJson(exchange, page(byCategory(query.get("id")), query));
            } else if (path.equals("/api/search")) {
                sendJson(exchange, page(search(query.get("q")), query));
            } else if (path.equals("/lookup")) {
                sendJson(exchange, lookup(exchange, query.get("artist"), query.get("title")));
            } else if ((path.startsWith("/images/") || path.startsWith("/covers/")) && path.endsWith(".png")) {
                sendPng(exchange, path);
            } else if (path.startsWith("/stream/")) {
                stream(exchange, path.substring("/stream/".length()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                query.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /**
     * {"success": true, "items": [...]} with the items of the 0-based page, all without a size.
     */
    private static JsonObject page(JsonArray all, Map<String, String> query) {
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : all.size();
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        JsonArray items = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            items.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("items", items);
        return result;
    }

    private JsonArray byCategory(String id) {
        String genre = null;
        for (JsonElement element : data.getAsJsonArray("genres")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                genre = element.getAsJsonObject().get("name").getAsString();
            }
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("stations")) {
            if (element.getAsJsonObject().get("genre").getAsString().equalsIgnoreCase(genre)) items.add(element);
        }
        return items;
    }

    /**
     * Stations whose name or description holds every word of the query, case-insensitive.
     */
    private JsonArray search(String q) {
        JsonArray items = new JsonArray();
        if (q == null || q.trim().isEmpty()) return items;
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            String text = (station.get("name").getAsString() + " " + station.get("description").getAsString())
                    .toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) items.add(element);
        }
        return items;
    }

    /**
     * The cover of artist + title as an absolute URL on this server; no items when none is known.
     */
    private JsonObject lookup(HttpExchange exchange, String artist, String title) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("covers")) {
            JsonObject cover = element.getAsJsonObject();
            if (cover.get("artist").getAsString().equalsIgnoreCase(artist)
                    && cover.get("title").getAsString().equalsIgnoreCase(title)) {
                JsonObject item = new JsonObject();
                item.addProperty("image", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"
                        + cover.get("image").getAsString());
                items.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.add("items", items);
        return result;
    }

    /**
     * A 64x64 PNG of one colour taken from the file name.
     */
    private static void sendPng(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour is the low 24 bits of the path's hash, so one path always gets the same flat
        // colour and no real picture is ever served, unlike the image hosts this stands in for.
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    /**
     * Silent MPEG-like filler; with "Icy-MetaData: 1" a metadata block follows every metaint bytes, its title
     * moving on every title_seconds. Runs until the client goes or the server stops; an unknown id gives 404.
     */
    private void stream(HttpExchange exchange, String id) throws IOException {
        JsonArray titles = data.getAsJsonObject("streams").getAsJsonArray(id);
        if (titles == null) {
            send(exchange, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int metaint = data.get("metaint").getAsInt();
        long titleMillis = data.get("title_seconds").getAsLong() * 1000;
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(metaint));
        exchange.sendResponseHeaders(200, 0);

        // Unlike a real station, the body carries no audio: each chunk is metaint bytes, mostly
        // zeros with a few fixed header bytes, written once per chunk_millis, so the byte rate
        // comes from the data file and not from any bitrate.
        byte[] audio = new byte[metaint];
        for (int i = 0; i + 4 <= metaint; i += 417) {
            audio[i] = (byte) 0xFF;
            audio[i + 1] = (byte) 0xFB;
            audio[i + 2] = (byte) 0x90;
            audio[i + 3] = (byte) 0x64;
        }
        long start = System.currentTimeMillis();
        OutputStream out = exchange.getResponseBody();
        try {
            while (running) {
                out.write(audio);
                if (icy) {
                    String title = titles.size() == 0 ? ""
                            : titles.get((int) ((System.currentTimeMillis() - start) / titleMillis % titles.size()))
                            .getAsString();
                    byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    byte[] meta = new byte[1 + blocks * 16];
                    meta[0] = (byte) blocks;
                    System.arraycopy(text, 0, meta, 1, text.length);
                    out.write(meta);
                }
                out.flush();
                Thread.sleep(data.get("chunk_millis").getAsLong());
            }
        } catch (IOException | InterruptedException e) {
            // The client went away or the server stopped.
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
