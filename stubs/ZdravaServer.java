// Stand-in for the server that the app calls (https://app.example/api/login,
// https://sports-tracker.example/api/feed, https://tracker.example/api/upload), for tests and local
// runs. It serves HTTPS on 127.0.0.1:443, takes its accounts from a CSV file, issues a fresh token at
// each login, turns each uploaded GPX file into a workout of the feed, and keeps everything in memory.
// Run: java stubs/ZdravaServer.java stubs/accounts.csv KEYSTORE.p12 PASSWORD (stubs/setup.sh makes them)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ZdravaServer {
    record Account(String email, String password, int userId, String userName, Set<Integer> follows) {}

    record Workout(int id, Account athlete, String name, double distance, double avgSpeed,
                   double elevationGain, Instant startedAt) {}

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    static final List<Workout> workouts = new ArrayList<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",", -1);
            Set<Integer> follows = Pattern.compile(" ").splitAsStream(f[4]).filter(s -> !s.isEmpty())
                    .map(Integer::valueOf).collect(Collectors.toSet());
            accounts.put(f[0], new Account(f[0], f[1], Integer.parseInt(f[2]), f[3], follows));
        }

        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/login", ZdravaServer::login);
        server.createContext("/api/feed", ZdravaServer::feed);
        server.createContext("/api/upload", ZdravaServer::upload);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("ZdravaServer: serving on 127.0.0.1:443");
    }

    // POST {email, password, deviceName} -> {success, message, token, userId}
    static void login(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Account account = accounts.get(jsonString(body, "email"));
        if (account == null || !account.password().equals(jsonString(body, "password"))) {
            reply(exchange, 200, "{\"success\":false,\"message\":\"Неверный e-mail или пароль\"}");
            return;
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, account);
        reply(exchange, 200, "{\"success\":true,\"message\":\"Добро пожаловать, " + escape(account.userName())
                + "\",\"token\":\"" + token + "\",\"userId\":" + account.userId() + "}");
    }

    // GET with "Authorization: Bearer TOKEN" -> the workouts of the athlete and of those followed, newest first
    static void feed(HttpExchange exchange) throws IOException {
        Account me = tokens.get(bearer(exchange));
        if (me == null) {
            reply(exchange, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        List<String> items = new ArrayList<>();
        synchronized (workouts) {
            workouts.stream()
                    .filter(w -> w.athlete() == me || me.follows().contains(w.athlete().userId()))
                    .sorted(Comparator.comparing(Workout::startedAt).thenComparing(Workout::id).reversed())
                    .forEach(w -> items.add(String.format(Locale.ROOT,
                            "{\"id\":%d,\"userId\":%d,\"name\":\"%s\",\"description\":\"\",\"imageUrl\":null,"
                                    + "\"userName\":\"%s\",\"distance\":%.3f,\"avgSpeed\":%.2f,\"elevationGain\":%.1f,"
                                    + "\"startedAt\":\"%s\",\"commentsCount\":0,\"likesCount\":0}",
                            w.id(), w.athlete().userId(), escape(w.name()), escape(w.athlete().userName()),
                            w.distance(), w.avgSpeed(), w.elevationGain(), w.startedAt())));
        }
        reply(exchange, 200, "{\"activities\":[" + String.join(",", items) + "]}");
    }

    // multipart POST, part "workout[]" holding a GPX file; the token in "token" or "Authorization: Bearer"
    static void upload(HttpExchange exchange) throws IOException {
        Account me = tokens.get(exchange.getRequestHeaders().getFirst("token"));
        if (me == null) me = tokens.get(bearer(exchange));
        if (me == null) {
            reply(exchange, 401, "{\"success\":false,\"message\":\"Unauthorized\"}");
            return;
        }
        String gpx = multipartPart(exchange, "workout[]");
        Workout workout;
        synchronized (workouts) {
            try {
                workout = parseGpx(gpx, me, workouts.size() + 1);
            } catch (Exception e) {
                reply(exchange, 400, "{\"success\":false,\"message\":\"Not a GPX file\"}");
                return;
            }
            workouts.add(workout);
        }
        reply(exchange, 200, "{\"success\":true,\"id\":" + workout.id() + "}");
    }

    static Workout parseGpx(String gpx, Account athlete, int id) throws Exception {
        // The body bytes were read as ISO-8859-1, one char a byte, so the parser decodes them itself.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(gpx.getBytes(StandardCharsets.ISO_8859_1)));
        NodeList names = doc.getElementsByTagName("name");
        String name = names.getLength() > 0 ? names.item(0).getTextContent() : "";
        NodeList points = doc.getElementsByTagName("trkpt");
        double distance = 0, climb = 0;
        Element previous = null;
        Instant first = null, last = null;
        for (int i = 0; i < points.getLength(); i++) {
            Element point = (Element) points.item(i);
            Instant time = Instant.parse(child(point, "time"));
            if (first == null) first = time;
            last = time;
            if (previous != null) {
                distance += haversineKm(previous, point);
                climb += Math.max(0, Double.parseDouble(child(point, "ele")) - Double.parseDouble(child(previous, "ele")));
            }
            previous = point;
        }
        double hours = first == null ? 0 : Duration.between(first, last).toMillis() / 3_600_000.0;
        return new Workout(id, athlete, name, distance, hours > 0 ? distance / hours : 0,
                climb, first == null ? Instant.now() : first);
    }

    static double haversineKm(Element a, Element b) {
        double lat1 = Math.toRadians(Double.parseDouble(a.getAttribute("lat")));
        double lat2 = Math.toRadians(Double.parseDouble(b.getAttribute("lat")));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Double.parseDouble(b.getAttribute("lon")) - Double.parseDouble(a.getAttribute("lon")));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
    }

    static String child(Element element, String tag) {
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    static String multipartPart(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                return part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
            }
        }
        return "";
    }

    static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        Matcher escaped = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
        StringBuilder value = new StringBuilder();
        while (escaped.find()) {
            String e = escaped.group(1);
            String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
                    : e.equals("n") ? "\n" : e.equals("t") ? "\t" : e;
            escaped.appendReplacement(value, Matcher.quoteReplacement(c));
        }
        return escaped.appendTail(value).toString();
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
