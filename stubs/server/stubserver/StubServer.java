/*
 * Stand-in (not part of the app) for the servers the app talks to, on a free loopback port:
 * the app's own server at fishing-app.example (place database download with Last-Modified,
 * new-water and correction submissions, ads with their images), the OpenWeatherMap daily
 * forecast API and the Slack error webhook. The app goes to it when the system property
 * "angelninbb.server" holds its address (see GString). While the system property
 * "stubserver.down" is "true" every request gets 503. Submissions and webhook payloads are
 * appended to target/stub-server/entries.txt and webhook.txt.
 * Plain sockets, not com.sun.net.httpserver: that one rewrites header names ("Last-modified"),
 * while the app looks up "Last-Modified" exactly, as the real server sends it.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer {

    public static final String PROPERTY = "angelninbb.server";
    static final File PLACE_DB = new File("stubs/server/place_database.sqlite");
    static final Path OUT = Paths.get("target", "stub-server");

    // name, lat, lon, base day temperature in Celsius
    static final Object[][] CITIES = {
            {"Berlin", 52.52, 13.41, 14.0},
            {"Potsdam", 52.40, 13.07, 13.5},
            {"Cottbus", 51.76, 14.33, 15.0},
            {"Brandenburg an der Havel", 52.41, 12.53, 13.0},
            {"Frankfurt (Oder)", 52.34, 14.55, 14.5},
    };
    // id, main, German and English description, icon
    static final String[][] CONDITIONS = {
            {"800", "Clear", "Klarer Himmel", "clear sky", "01d"},
            {"801", "Clouds", "Ein paar Wolken", "few clouds", "02d"},
            {"500", "Rain", "Leichter Regen", "light rain", "10d"},
            {"803", "Clouds", "\u00dcberwiegend bew\u00f6lkt", "broken clouds", "04d"},
            {"200", "Thunderstorm", "Gewitter mit leichtem Regen", "thunderstorm with light rain", "11d"},
            {"802", "Clouds", "M\u00e4\u00dfig bew\u00f6lkt", "scattered clouds", "03d"},
            {"600", "Snow", "Leichter Schneefall", "light snow", "13d"},
            {"804", "Clouds", "Bedeckt", "overcast clouds", "04d"},
    };
    static final String[] AD_LINKS = {"https://www.example.org/angelshop", "https://www.example.org/bootsverleih"};
    static final int[] AD_COLOURS = {0x1565C0, 0xEF6C00};

    public static synchronized String ensureStarted() throws IOException {
        // Robolectric loads this class once per sandbox, so the running server is known by the
        // system property alone.
        String address = System.getProperty(PROPERTY);
        if (address != null) return address;
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Daemon threads, one per connection: the update check reads only the headers of the
        // database answer and may leave its thread blocked; the JVM still ends.
        daemon(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        address = "http://127.0.0.1:" + server.getLocalPort();
        System.setProperty(PROPERTY, address);
        return address;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Stub server at " + ensureStarted());
        Thread.currentThread().join();
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        t.start();
    }

    /** One request per connection, answered with "Connection: close". */
    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            // A chunked request body is not decoded: with no Content-Length the body is read as
            // empty and the chunk bytes stay unread, unlike an HTTP/1.1 server, which accepts
            // chunked bodies.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            Exchange ex = new Exchange(request[0], URI.create(request[1]), body, s.getLocalPort(), out);
            try {
                handle(ex);
            } catch (Exception e) {
                if (!ex.sent) ex.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        } catch (Exception e) {
            // the client went away or sent no request
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static void handle(Exchange ex) throws IOException {
        if ("true".equals(System.getProperty("stubserver.down"))) {
            ex.send(503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = ex.uri.getPath();
        Map<String, String> query = parse(ex.uri.getRawQuery());
        if (path.equals("/app/database/place_database.sqlite")) {
            ex.send(200, "application/octet-stream", Files.readAllBytes(PLACE_DB.toPath()), "Last-Modified: " + httpDate(PLACE_DB.lastModified()));
        } else if (path.equals("/new_entrie_app.php") || path.equals("/app_detail.php")) {
            String edit = parse(new String(ex.body, StandardCharsets.UTF_8)).get("edit");
            if (edit == null) {
                ex.send(400, "text/plain", "missing edit".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // android.util.Base64.DEFAULT wraps lines; the MIME decoder skips line breaks.
            append("entries.txt", new String(java.util.Base64.getMimeDecoder().decode(edit), StandardCharsets.UTF_8));
            ex.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/app_ad")) {
            if (query.getOrDefault("API_KEY", "").isEmpty()) {
                ex.send(401, "application/json", "{\"error\":\"missing API_KEY\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String base = "http://127.0.0.1:" + ex.port;
            StringBuilder json = new StringBuilder("{\"werbung\":[");
            for (int i = 0; i < AD_LINKS.length; i++) {
                json.append(i == 0 ? "" : ",").append("{\"link\":\"").append(AD_LINKS[i])
                        .append("\",\"image_url\":\"").append(base).append("/ad/").append(i + 1).append(".png\"}");
            }
            ex.send(200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/ad/[12]\\.png")) {
            ex.send(200, "image/png", png(64, 32, AD_COLOURS[path.charAt(4) - '1']));
        } else if (path.equals("/services/YOUR_WEBHOOK_PATH")) {
            append("webhook.txt", URLDecoder.decode(new String(ex.body, StandardCharsets.UTF_8), "UTF-8"));
            ex.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/data/2.5/forecast/daily")) {
            weather(ex, query);
        } else {
            ex.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Daily forecast in the API's shape, computed from the city's base values and the day. */
    static void weather(Exchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("APPID", "").isEmpty()) {
            ex.send(401, "application/json", "{\"cod\":401,\"message\":\"Invalid API key.\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Only the city name before the first comma of q is read, matched case-insensitively
        // against the five CITIES; the API also takes id, lat/lon and zip queries, which here give
        // 404 because the empty name matches no city.
        String name = q.getOrDefault("q", "").split(",")[0].trim();
        int c = 0;
        while (c < CITIES.length && !((String) CITIES[c][0]).equalsIgnoreCase(name)) c++;
        if (c == CITIES.length) {
            ex.send(404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object[] city = CITIES[c];
        int cnt = Math.max(1, Math.min(16, Integer.parseInt(q.getOrDefault("cnt", "7"))));
        String units = q.getOrDefault("units", "standard");
        // Descriptions are German for lang=de and English for any other value, whereas the API
        // translates them into many more languages.
        boolean de = "de".equals(q.get("lang"));
        long noon = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < cnt; i++) {
            double day = (Double) city[3] + (i * 7 + c) % 9 - 4;
            double min = day - 4 - i % 3, max = day + 2 + i % 2, night = min + 1;
            double speed = 4.9 + (i * 17 + c * 3) % 50 / 10.0;
            String[] w = CONDITIONS[(i * 3 + c) % CONDITIONS.length];
            // Each entry holds only dt, temp (day, min, max, night), pressure, humidity, weather
            // and speed; the API's daily entries also carry fields such as deg, clouds and the eve
            // and morn temperatures, which are absent here.
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"day\":%.2f,\"min\":%.2f,\"max\":%.2f,\"night\":%.2f},"
                            + "\"pressure\":%.2f,\"humidity\":%d,\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                            + "\"speed\":%.1f}",
                    noon + i * 86400L, temp(day, units), temp(min, units), temp(max, units), temp(night, units),
                    1005 + (i * 13 + c * 5) % 25 + 0.25 * (i % 4),
                    55 + (i * 11 + c) % 40, w[0], w[1], de ? w[2] : w[3], w[4],
                    "imperial".equals(units) ? speed * 2.237 : speed));
        }
        String json = String.format(Locale.ROOT,
                "{\"cod\":\"200\",\"message\":0,\"city\":{\"name\":\"%s\",\"coord\":{\"lat\":%.2f,\"lon\":%.2f},\"country\":\"DE\"},\"cnt\":%d,\"list\":[%s]}",
                city[0], city[1], city[2], cnt, list);
        ex.send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The time in the form HTTP dates take, e.g. "Mon, 01 Jul 2024 10:00:00 GMT". */
    static String httpDate(long millis) {
        return DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH)
                .format(Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC));
    }

    static double temp(double celsius, String units) {
        if ("metric".equals(units)) return celsius;
        return "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0); // filter type none
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        writeInt(out, data.length);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static synchronized void append(String file, String line) throws IOException {
        Files.createDirectories(OUT);
        Files.write(OUT.resolve(file), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static class Exchange {
        final String method;
        final URI uri;
        final byte[] body;
        final int port;
        final OutputStream out;
        boolean sent;

        Exchange(String method, URI uri, byte[] body, int port, OutputStream out) {
            this.method = method;
            this.uri = uri;
            this.body = body;
            this.port = port;
            this.out = out;
        }

        void send(int status, String type, byte[] content, String... extraHeaders) throws IOException {
            sent = true;
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status))
                    .append("\r\nContent-Type: ").append(type)
                    .append("\r\nContent-Length: ").append(content.length)
                    .append("\r\nConnection: close\r\n");
            for (String header : extraHeaders) head.append(header).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(method)) out.write(content);
        }
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 503: return "Service Unavailable";
            default: return "Internal Server Error";
        }
    }
}
