// Stand-in for the app's backend server, which can't be had here: the HTTP routes over Store.
package backend;

import backend.Model.AppUser;
import backend.Model.Bet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small HTTP server answering the app's REST routes from in-memory state. */
public final class Backend {

    static {
        // Without this, a reply on a kept-alive connection waits ~40 ms for a delayed TCP ack.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            System.setProperty("sun.net.httpserver.nodelay", "true");
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store = Store.load(gson);
    private HttpServer server;
    private ExecutorService executor;

    private Backend() {
    }

    /** Starts serving on the given port with fresh state from backend/data.json. */
    public static Backend start(int port) {
        Backend backend = new Backend();
        try {
            backend.server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on port " + port, e);
        }
        backend.executor = Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Stand-in backend listening on http://localhost:" + port);
    }

    /** What goes back: a status and, unless it is 204, a body. */
    private static final class Reply {
        static final Reply DONE = new Reply(204, null, null);
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8",
                gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String token = exchange.getRequestHeaders().getFirst("X-Auth-Token");
            List<String> path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getPath().split("/")) {
                if (!part.isEmpty()) path.add(part);
            }
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (store) {
                reply = route(method, path, query, body, token);
            }
        } catch (Store.Failure f) {
            reply = json(f.status, Collections.singletonMap("error", f.getMessage()));
        } catch (RuntimeException e) {
            reply = json(500, Collections.singletonMap("error", String.valueOf(e)));
        }
        try {
            if (reply.body == null) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, List<String> p, String query, String body, String token) {
        int n = p.size();
        String root = n > 0 ? p.get(0) : "";
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        boolean delete = method.equals("DELETE");
        switch (root) {
            case "profiles":
                if (get && n == 2) return json(200, store.profile(p.get(1)));
                break;
            case "registrations":
                if (post && n == 2) {
                    store.register(p.get(1), registrationId(body));
                    return Reply.DONE;
                }
                break;
            case "appusers":
                if (get && n == 3 && p.get(2).equals("badges")) return json(200, store.badges(p.get(1)));
                if (get && n == 2) return json(200, store.user(p.get(1)));
                if (post && n == 1) {
                    store.saveUser(parse(body, AppUser.class));
                    return Reply.DONE;
                }
                if (delete && n == 2) {
                    store.deleteUser(token, p.get(1));
                    return Reply.DONE;
                }
                break;
            case "bets":
                if (get && n == 2) return json(200, store.bets(p.get(1)));
                if (get && n == 3) return json(200, store.bet(p.get(1), number(p.get(2))));
                if (post && n == 1) {
                    store.placeBet(token, parse(body, Bet.class));
                    return Reply.DONE;
                }
                if (delete && n == 3) {
                    store.undoBet(token, number(p.get(1)), p.get(2));
                    return Reply.DONE;
                }
                break;
            case "leagues":
                if (get && n == 1) return json(200, store.leagues());
                if (get && n == 3 && p.get(2).equals("matches")) {
                    return json(200, store.matches((int) number(p.get(1)), "true".equals(param(query, "onlyBet"))));
                }
                break;
            case "free":
                if (post && n == 2) {
                    store.giveCredits(token, p.get(1), amount(body));
                    return Reply.DONE;
                }
                break;
            case "pictures":
                if (get && n == 2 && p.get(1).matches("[A-Za-z0-9_-]+\\.png")) {
                    return new Reply(200, "image/png", picture(p.get(1)));
                }
                break;
            default:
                break;
        }
        throw new Store.Failure(404, "no route " + method + " /" + String.join("/", p));
    }

    // ---- request parsing ----

    private <T> T parse(String body, Class<T> type) {
        T value = null;
        try {
            value = gson.fromJson(body, type);
        } catch (RuntimeException e) {
            // answered below
        }
        if (value == null) throw new Store.Failure(400, "body is not a valid " + type.getSimpleName());
        return value;
    }

    /** The app's converter sends the id as a JSON string ("\"abc\""); a bare id is taken as is. */
    private static String registrationId(String body) {
        String id = body.trim();
        if (id.startsWith("\"")) {
            try {
                id = new JsonParser().parse(id).getAsString();
            } catch (RuntimeException e) {
                throw new Store.Failure(400, "registration id is not a valid JSON string");
            }
        }
        return id;
    }

    private static double amount(String body) {
        try {
            return new JsonParser().parse(body).getAsDouble();
        } catch (RuntimeException e) {
            throw new Store.Failure(400, "credits must be a JSON number");
        }
    }

    /** A numeric path segment; anything else means there is no such route. */
    private static long number(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            throw new Store.Failure(404, "not a number: " + segment);
        }
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
        }
        return null;
    }

    // ---- pictures ----

    /** A 96x96 square in a colour derived from the name (golden-ratio hue spread). */
    private static byte[] picture(String name) {
        float hue = ((name.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24);
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
