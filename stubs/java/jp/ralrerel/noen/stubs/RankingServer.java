package jp.ralrerel.noen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's ranking server (rankingreg.php of the apps Noen, AruNoen_N and
 * AruNoen2_N), on localhost. It keeps in memory, per board (the app parameter), one entry per
 * player id: the score and the comment. A request registers its score unless it carries
 * getonly=on; a request with a comment sets the comment of the player's entry. It answers
 * "OK|rank|0|registrants|first|second|third|id|rank among the latest 100", the fields the game
 * parses (rank 0: the player has no entry). An id of 0 or below is new: the player gets the next id.
 * Scores arrive in the game's check-digit form "cDY" + type + a + (score*2+count)*a + count +
 * status + "XU" + c2 (one-digit a, two-digit count, one-digit type and status).
 * Start: java -cp target/classes jp.ralrerel.noen.stubs.RankingServer [port] (default 18080), or
 * RankingServer.start(port) from a test (port 0: a free one), or attach(server) to share a server.
 */
public class RankingServer implements HttpHandler {
    /** One registered player on one board. */
    public static class Entry {
        public int id;
        public int score;
        public String comment = "";
        public long time;
    }

    public final Map<String, List<Entry>> boards = new HashMap<String, List<Entry>>();
    private int nextId = 1;
    private long clock;
    private HttpServer server;

    public static RankingServer start(int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        RankingServer r = attach(server);
        server.start();
        return r;
    }

    /** Serves the ranking paths (/app/) on a server that may serve other stand-ins too. */
    public static RankingServer attach(HttpServer server) {
        RankingServer r = new RankingServer();
        r.server = server;
        server.createContext("/app/", r);
        return r;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        RankingServer r = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("ranking stand-in on http://localhost:" + r.port() + "/app/");
    }

    /** The score in a check-digit code, or null when the code does not hold one. */
    static Integer decodeScore(String code) {
        int dy = code.indexOf("DY");
        int xu = code.indexOf("XU");
        if (dy < 0 || xu < dy + 6) return null;
        String body = code.substring(dy + 2, xu);
        int a = body.charAt(1) - '0';
        int count = Integer.parseInt(body.substring(body.length() - 3, body.length() - 1));
        long price = Long.parseLong(body.substring(2, body.length() - 3));
        if (a <= 0) return null;
        return (int) ((price / a - count) / 2);
    }

    public synchronized void handle(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String reply = answer(q);
        byte[] body = reply.getBytes("Shift_JIS");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    String answer(Map<String, String> q) {
        String board = q.get("app");
        Integer score = q.containsKey("score") ? decodeScore(q.get("score")) : null;
        if (board == null || score == null) return "NG";
        List<Entry> list = boards.get(board);
        if (list == null) {
            list = new ArrayList<Entry>();
            boards.put(board, list);
        }
        int id = 0;
        try {
            id = Integer.parseInt(q.containsKey("id") ? q.get("id") : "0");
        } catch (NumberFormatException e) {
        }
        Entry mine = null;
        for (Entry e : list) {
            if (id > 0 && e.id == id) mine = e;
        }
        if (!"on".equals(q.get("getonly")) && score >= 0) {
            if (mine == null) {
                mine = new Entry();
                mine.id = id > 0 ? id : nextId++;
                list.add(mine);
            }
            mine.score = score;
            mine.time = ++clock;
            if (q.containsKey("comment")) mine.comment = q.get("comment");
        }
        List<Entry> sorted = new ArrayList<Entry>(list);
        sorted.sort((x, y) -> y.score - x.score);
        List<Entry> latest = new ArrayList<Entry>(list);
        latest.sort((x, y) -> Long.compare(y.time, x.time));
        latest = latest.subList(0, Math.min(100, latest.size()));
        int rank = 0;
        int recent = 0;
        if (mine != null) {
            for (Entry e : sorted) if (e.score > mine.score) rank++;
            rank++;
            for (Entry e : latest) if (e.score > mine.score) recent++;
            recent++;
        }
        return "OK|" + rank + "|0|" + list.size() + "|" + top(sorted, 0) + "|" + top(sorted, 1) + "|" + top(sorted, 2)
                + "|" + (mine != null ? mine.id : id) + "|" + recent;
    }

    private static int top(List<Entry> sorted, int i) {
        return i < sorted.size() ? sorted.get(i).score : 0;
    }
}
