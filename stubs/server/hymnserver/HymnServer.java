package hymnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's hymn web servers (songs.example and hymns.example), on 127.0.0.1 only.
 * It serves, under /gaionacho_jhelo/, the hymns of stubs/hymns/hymns.tsv and the audio files of
 * stubs/hymns/Songs. The app reaches it with its URLs unchanged through the JVM's http.proxyHost
 * and http.proxyPort. Run on its own: java -cp target/test-classes hymnserver.HymnServer [port]
 */
public final class HymnServer {

    private static final String ROOT = "/gaionacho_jhelo/";
    private static final String TITLES = "ISO-8859-5", TEXT = "ISO-8859-15", RECORD = "ISO-8859-2";

    /** One hymn: its list ("main" or "other"), Id, Notation, Name and text. */
    private static final class Hymn {
        final String list, id, notation, name, text;

        Hymn(String[] cells) {
            list = cells[0];
            id = cells[1];
            notation = cells[2];
            name = cells[3];
            text = cells[4].replace(" / ", "\n");
        }
    }

    private final HttpServer server;
    private final List<Hymn> hymns = new ArrayList<>();
    private final Path songs;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private HymnServer(Path data, int port) throws IOException {
        for (String line : Files.readAllLines(data.resolve("hymns.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                hymns.add(new Hymn(line.split("\t")));
            }
        }
        songs = data.resolve("Songs");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port with the data in dataDir. */
    public static HymnServer start(Path dataDir) throws IOException {
        return new HymnServer(dataDir, 0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every request so far, as "METHOD path" with " name=value" for a form post. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String name = null;
        if (method.equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        requests.add(method + " " + path + (name == null ? "" : " name=" + name));
        String file = path.startsWith(ROOT) ? path.substring(ROOT.length()) : "";
        String list = file.startsWith("other") ? "other" : "main";
        switch (file) {
            case "titles.php":
            case "othersongstitles.php":
                send(exchange, 200, titles(list), TITLES);
                return;
            case "jhelo.php":
            case "otherjhelo.php":
                Hymn hymn = find(list, name, false);
                send(exchange, 200, hymn == null ? "" : hymn.text, TEXT);
                return;
            case "checkforsong_tunes.php":
            case "othercheckforsong_tunes.php":
                send(exchange, 200, record(find(list, name, false)), RECORD);
                return;
            case "next_prev2.php":
            case "othernext_prev2.php":
                send(exchange, 200, record(find(list, name, true)), RECORD);
                return;
            default:
                Path song = songs.resolve(file.replaceFirst("^Songs/", "")).normalize();
                if (file.startsWith("Songs/") && song.startsWith(songs) && Files.isRegularFile(song)) {
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    sendBytes(exchange, 200, Files.readAllBytes(song));
                } else {
                    send(exchange, 404, "Not Found", "UTF-8");
                }
        }
    }

    private Hymn find(String list, String key, boolean byId) {
        for (Hymn hymn : hymns) {
            if (hymn.list.equals(list) && (byId ? hymn.id : hymn.notation).equals(key)) {
                return hymn;
            }
        }
        return null;
    }

    private String titles(String list) {
        StringBuilder rows = new StringBuilder();
        for (Hymn hymn : hymns) {
            if (hymn.list.equals(list)) {
                rows.append(rows.length() == 0 ? "" : ",\n").append(fields(hymn)).append('}');
            }
        }
        return "{\"id\":[" + rows + "]}";
    }

    /** The hymn's record with Song_Status "yes" when tune 1 exists and Tunes the tunes in a row. */
    private String record(Hymn hymn) {
        if (hymn == null) {
            return "{\"id\":[]}";
        }
        int tunes = 0;
        while (Files.isRegularFile(songs.resolve(hymn.notation + (tunes == 0 ? "" : "_" + (tunes + 1)) + ".mp3"))) {
            tunes++;
        }
        return "{\"id\":[" + fields(hymn) + ",\"Song_Status\":\"" + (tunes > 0 ? "yes" : "no")
                + "\",\"Tunes\":" + tunes + "}]}";
    }

    private static String fields(Hymn hymn) {
        return "{\"Id\":" + quote(hymn.id) + ",\"Name\":" + quote(hymn.name) + ",\"Notation\":" + quote(hymn.notation);
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body, String charset) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=" + charset);
        sendBytes(exchange, status, body.getBytes(charset));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HymnServer server = new HymnServer(Paths.get("stubs/hymns"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Hymn server on 127.0.0.1:" + server.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
