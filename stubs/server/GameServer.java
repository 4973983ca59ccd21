// Stand-in for the game's web service (a game's server is not rebuilt): a small HTTP server on the
// loopback interface that answers the paths the app calls through support.HttpRequest, in the reply
// formats their callers parse, and keeps what is posted to answer from it:
//   prefs.php            remote prefs ("!OK", key=value lines, "!END"), set with setPref
//   synchro.php          task=put stores an export under its code, task=get gives it back ("oKPs"+data, "ERR1")
//   newelementscore.php  keeps the best score per level and game type, replies "A;num;score;..."
//   newelements.php      keeps an uploaded score of a game type, replies the entry's number as its code
//   p.php                the rank of a score among the uploads of its game type, "o;pos;cooldown"
//   special.php          the special level, "OK;id;description;level": from its start the one in special_level.txt
//                        (id, description and level lines), or one posted with setSpecialLevel
// Start it with new GameServer(port) and point HttpRequest.localServer at address().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GameServer implements HttpHandler {
    private final HttpServer http;
    private final Map<String, String> prefs = new LinkedHashMap<>();
    private final Map<String, String> exports = new HashMap<>();
    private final Map<String, TreeMap<Integer, Integer>> bestByLevel = new HashMap<>();
    private final List<int[]> uploads = new ArrayList<>();
    private String special;

    public GameServer(int port) throws IOException {
        String[] level = new String(GameServer.class.getResourceAsStream("special_level.txt").readAllBytes(),
                StandardCharsets.UTF_8).split("\n");
        setSpecialLevel(Integer.parseInt(level[0]), level[1], level[2]);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** "host:port" to put in support.HttpRequest.localServer. */
    public String address() {
        return http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setPref(String key, String value) {
        prefs.put(key, value);
    }

    /** The level is the text the app's LevelCodec.LevelBuffer loads; the description must hold no ';'. */
    public synchronized void setSpecialLevel(int id, String description, String level) {
        special = "OK;" + id + ";" + description + ";" + level;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String reply;
        try {
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
            }
        } catch (RuntimeException e) {
            reply = null;
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private String answer(String name, Map<String, String> p) {
        switch (name) {
            case "prefs.php": {
                StringBuilder sb = new StringBuilder("!OK\n");
                for (Map.Entry<String, String> e : prefs.entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                return sb.append("!END").toString();
            }
            case "synchro.php":
                if ("put".equals(p.get("task")) && p.get("random") != null && p.get("data") != null) {
                    exports.put(p.get("random"), p.get("data"));
                    return "oKPs";
                }
                String data = "get".equals(p.get("task")) ? exports.get(p.get("random")) : null;
                return data == null ? "ERR1" : "oKPs" + data;
            case "newelementscore.php": {
                TreeMap<Integer, Integer> best = bestByLevel.computeIfAbsent(p.get("gameType"), k -> new TreeMap<>());
                // "s1;s2;...;sN;sum": one score per level from the first, then their sum.
                String[] scores = p.getOrDefault("scores", "").split(";");
                for (int i = 0; i < scores.length - 1; i++) {
                    best.merge(i + 1, Integer.parseInt(scores[i]), Math::max);
                }
                StringBuilder sb = new StringBuilder("A");
                for (Map.Entry<Integer, Integer> e : best.entrySet()) {
                    sb.append(';').append(e.getKey()).append(';').append(e.getValue());
                }
                return sb.toString();
            }
            case "newelements.php":
                uploads.add(new int[]{Integer.parseInt(p.get("typ")), Integer.parseInt(p.get("punkty"))});
                return "" + uploads.size();
            case "p.php": {
                int type = Integer.parseInt(p.get("g")), score = Integer.parseInt(p.get("s")), position = 1;
                for (int[] u : uploads) {
                    if (u[0] == type && u[1] > score) position++;
                }
                return "o;" + position + ";" + prefs.getOrDefault("positionObserverDTm", "6");
            }
            case "special.php":
                return special;
            default:
                return null;
        }
    }
}
