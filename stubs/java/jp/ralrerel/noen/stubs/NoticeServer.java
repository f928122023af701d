package jp.ralrerel.noen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the monthly notice server (GET /common/getinfo.php?last=yyyymm&app=...&type=2).
 * It answers what GameView.fetchNotice parses, in Shift_JIS: "OK|<next month>|" followed by ten
 * text|URL pairs. The texts are the ones set with setNotices (plain placeholders by default).
 * Run on its own: java -cp target/classes jp.ralrerel.noen.stubs.NoticeServer [port] (default
 * 18080, which Noen.serverRoot points at); it serves the ranking stand-in on the same port.
 */
public class NoticeServer {
    private final HttpServer server;
    private volatile String[] notices = new String[20];
    /** The number the server sends in field 1 (a yyyymm before which no new fetch is needed). */
    public volatile int nextMonth;
    /** Requests answered, e.g. for a test to see that the game asked. */
    public volatile int requests;

    public NoticeServer(int port) throws IOException {
        for (int i = 0; i < 10; i++) {
            notices[i * 2] = "お知らせ" + (i + 1);
            notices[i * 2 + 1] = "http://publisher.example/";
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/common/getinfo.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                StringBuilder reply = new StringBuilder("OK|" + nextMonth);
                for (String s : notices) {
                    reply.append('|').append(s);
                }
                byte[] body = reply.toString().getBytes("Shift_JIS");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The port the server listens on (useful when started on port 0, a free one). */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets the ten notices: text and URL pairs. */
    public void setNotices(String... textUrlPairs) {
        String[] n = new String[20];
        for (int i = 0; i < 20; i++) {
            n[i] = i < textUrlPairs.length ? textUrlPairs[i] : "";
        }
        notices = n;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the ranking stand-in on this server too, since Noen.serverRoot is one root for both. */
    public RankingServer withRanking() {
        return RankingServer.attach(server);
    }

    public static void main(String[] args) throws IOException {
        NoticeServer s = new NoticeServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        s.withRanking();
        System.out.println("notice and ranking stand-ins on port " + s.port());
    }
}
