package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's server, which is not here: answers what ApiClient asks from the posts
 * in stubs/server/posts.csv, serves the images in stubs/server/images, and keeps like counts in
 * memory.
 */
public class StubServer {

    private static final Path DIR = Path.of("stubs", "server");

    static class Post {
        int id, category, likes, downloads;
        String name;
    }

    private final List<Post> posts = new ArrayList<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve("posts.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            Post post = new Post();
            post.id = Integer.parseInt(f[0]);
            post.name = f[1];
            post.category = Integer.parseInt(f[2]);
            post.likes = Integer.parseInt(f[3]);
            post.downloads = Integer.parseInt(f[4]);
            posts.add(post);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/posts/latest", ex -> send(ex, 200, json(sorted(Comparator.comparingInt(p -> -p.id)))));
        server.createContext("/posts/popular", ex -> send(ex, 200, json(sorted(Comparator.comparingInt(p -> -p.downloads)))));
        server.createContext("/posts/category", ex -> {
            String id = query(ex).get("id");
            send(ex, 200, json(posts.stream().filter(p -> String.valueOf(p.category).equals(id)).collect(Collectors.toList())));
        });
        server.createContext("/images/", ex -> {
            Path image = DIR.resolve("images").resolve(ex.getRequestURI().getPath().substring("/images/".length()));
            if (Files.isRegularFile(image)) {
                send(ex, 200, Files.readAllBytes(image));
            } else {
                send(ex, 404, new byte[0]);
            }
        });
        server.createContext("/like", ex -> like(ex, 1));
        server.createContext("/unlike", ex -> like(ex, -1));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The like count of a post, or -1 for an unknown id. */
    public synchronized int likes(String id) {
        Post post = find(id);
        return post == null ? -1 : post.likes;
    }

    private synchronized void like(HttpExchange ex, int change) throws IOException {
        Post post = find(query(ex).get("id"));
        if (post != null) {
            post.likes += change;
        }
        send(ex, 200, (post == null ? "0" : "1").getBytes(StandardCharsets.UTF_8));
    }

    private Post find(String id) {
        return posts.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().orElse(null);
    }

    private List<Post> sorted(Comparator<Post> order) {
        return posts.stream().sorted(order).collect(Collectors.toList());
    }

    private synchronized byte[] json(List<Post> list) {
        String items = list.stream().map(p -> String.format(
                "{\"girlyid\":\"%d\",\"girlyname\":\"%s\",\"girlylikes\":\"%d\",\"girlydownloads\":\"%d\"}",
                p.id, p.name, p.likes, p.downloads)).collect(Collectors.joining(","));
        return ("{\"posts\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
