/*
 * Stand-in for the helmet camera (a device on its own Wi-Fi, not available here): a small HTTP server on
 * 127.0.0.1 answering cgi-bin/Config.cgi as the app sends it (action=get|set|dir|del, repeated property=
 * and value= parameters) from its own state: recording, battery, menu settings, clock, Wi-Fi name and
 * password, and an SD card, a copy of the media folder stubs/test-data/helmet. Each property answers
 * "0\nOK\n" (a get adds "name=value"); a command the camera cannot carry out answers "709\n???\n". Files
 * are served at their path. The live video stream is not rebuilt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HelmetCamera {

    private static final String OK = "0\nOK\n";
    private static final String FAIL = "709\n???\n";
    private static final long CARD_BYTES = 1 << 20;
    /** The set properties of the menus and the keys the camera reports them under. */
    private static final Map<String, String> MENUS = Map.of("Videores", "Camera.Menu.VideoRes",
            "Imageres", "Camera.Menu.ImageRes", "LoopingVideo", "Camera.Menu.LoopingVideo", "AWB", "Camera.Menu.AWB",
            "UserSetMerge", "Camera.Menu.Merge", "SensorMode", "Camera.Menu.SensorMode");

    public final Map<String, String> settings = new LinkedHashMap<>();
    public boolean recording;
    /**
     * In this stub the battery level stays at whatever it is set to; the real camera's reported
     * charge falls as it runs.
     */
    public int battery = 85;
    /** Whether an SD card is in: without one nothing is recorded, taken or listed. */
    public boolean sdCard = true;
    public int findSignals;
    private int saved;
    private final Map<String, byte[]> frames = new LinkedHashMap<>();
    public final Path sd;
    private final HttpServer server;

    public HelmetCamera() throws IOException {
        sd = Files.createTempDirectory("helmet-sd");
        try (Stream<Path> files = Files.walk(Paths.get(HelmetCamera.class.getResource("/helmet").toURI()))) {
            Path from = Paths.get(HelmetCamera.class.getResource("/helmet").toURI());
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path to = sd.resolve(from.relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        saved = files().size();
        for (String f : files()) {
            frames.putIfAbsent(f.substring(f.lastIndexOf('.')), Files.readAllBytes(sd.resolve(f.substring(1))));
        }
        resetMenus();
        settings.put("Camera.Menu.FWversion", "HC-1.0");
        settings.put("Net.WIFI_AP.SSID", "HELMET-C6");
        settings.put("Net.WIFI_AP.CryptoKey", "12345678");
        settings.put("Net.WIFI_STA.AP.2.SSID", "");
        settings.put("Net.WIFI_STA.AP.2.CryptoKey", "");
        // This stub reads the clock once, when it is built, and it does not run on afterwards. A
        // get of TimeSettings returns that fixed time until a set changes it, while a real
        // camera's clock keeps time.
        settings.put("TimeSettings", new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The host (127.0.0.1:port) that the app's helmet host setting points at. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Turns the camera off; its card goes with it. */
    public void stop() throws IOException {
        server.stop(0);
        if (!Files.exists(sd)) {
            return;
        }
        try (Stream<Path> files = Files.walk(sd)) {
            for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(f);
            }
        }
    }

    /** The files on the card, as the paths the app uses, oldest first. */
    public synchronized List<String> files() throws IOException {
        List<String> list = new ArrayList<>();
        if (!sdCard) {
            return list;
        }
        try (Stream<Path> files = Files.walk(sd)) {
            for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                list.add("/" + sd.relativize(f).toString().replace(File.separatorChar, '/'));
            }
        }
        return list;
    }

    private void resetMenus() {
        settings.put("Camera.Menu.VideoRes", "1080P30");
        settings.put("Camera.Menu.ImageRes", "8M");
        settings.put("Camera.Menu.LoopingVideo", "1MIN");
        settings.put("Camera.Menu.AWB", "Auto");
        settings.put("Camera.Menu.SensorMode", "Normal");
        settings.put("Camera.Menu.Merge", "OFF");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/plain";
        synchronized (this) {
            if (path.equals("/cgi-bin/Config.cgi")) {
                body = command(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = sd.resolve(path.substring(1)).normalize();
                body = sdCard && file.startsWith(sd) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                type = isVideo(path) ? "video/mp4" : "image/jpeg";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private String command(String query) throws IOException {
        String action = null;
        List<String[]> properties = new ArrayList<>(); // name, value
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("action")) {
                action = value;
            } else if (key.equals("property")) {
                properties.add(new String[] {value, null});
            } else if (key.equals("value") && !properties.isEmpty()) {
                properties.get(properties.size() - 1)[1] = value;
            } else {
                params.put(key, value);
            }
        }
        if (properties.isEmpty() || action == null) {
            return FAIL;
        }
        switch (action) {
            case "get":
                return get(properties);
            case "set":
                StringBuilder out = new StringBuilder();
                for (String[] p : properties) {
                    if (!set(p[0], p[1])) {
                        return FAIL;
                    }
                    out.append(OK);
                }
                return out.toString();
            case "del":
                return delete(properties.get(0)[0]) ? OK : FAIL;
            case "dir":
                return sdCard ? list(params.get("format"), Integer.parseInt(params.get("count")), Integer.parseInt(params.get("from"))) : FAIL;
            default:
                return FAIL;
        }
    }

    private String get(List<String[]> properties) throws IOException {
        settings.put("Camera.Preview.RTSP.av", "1");
        settings.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        settings.put("Camera.Battery.Level", String.valueOf(battery));
        settings.put("Camera.Menu.Parking", usage());
        StringBuilder out = new StringBuilder();
        for (String[] p : properties) {
            String prefix = p[0].endsWith("*") ? p[0].substring(0, p[0].length() - 1) : null;
            StringBuilder lines = new StringBuilder();
            for (Map.Entry<String, String> e : settings.entrySet()) {
                if (prefix == null ? e.getKey().equals(p[0]) : e.getKey().startsWith(prefix)) {
                    lines.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
            }
            if (lines.length() == 0) {
                return FAIL;
            }
            out.append(OK).append(lines);
        }
        return out.toString();
    }

    private boolean set(String property, String value) throws IOException {
        if (value == null || value.isEmpty()) {
            return false;
        }
        if (MENUS.containsKey(property)) {
            settings.put(MENUS.get(property), value);
        } else if (property.startsWith("Net.WIFI_") || property.equals("TimeSettings")) {
            settings.put(property, value);
        } else if (property.equals("FindHelmet")) {
            findSignals++;
        } else if (property.equals("FactoryReset")) {
            resetMenus();
        } else if (property.equals("Video") && value.equals("record") && sdCard) {
            if (recording) {
                save("CLIP", ".MP4");
            }
            recording = !recording;
        } else if (property.equals("Video") && value.equals("capture") && sdCard) {
            save("IMG", ".JPG");
        } else {
            return false;
        }
        return true;
    }

    /** Saves a new recording or photo in DCIM; its frames are those of the first one shipped of its kind. */
    private void save(String prefix, String extension) throws IOException {
        Path dir = Files.createDirectories(sd.resolve("SD/DCIM"));
        // A new clip or photo gets the bytes of the first shipped file with the same extension,
        // not anything the lens saw. Because of that, a clip's size never grows with how long the
        // recording ran.
        Files.write(dir.resolve(String.format("%s%04d%s", prefix, ++saved, extension)), frames.get(extension));
    }

    private boolean delete(String property) throws IOException {
        if (property.equals("all")) {
            for (String f : files()) {
                Files.delete(sd.resolve(f.substring(1)));
            }
            return sdCard;
        }
        return sdCard && Files.deleteIfExists(sd.resolve(property.replace('$', '/').substring(1)).normalize());
    }

    private String list(String format, int count, int from) throws IOException {
        List<String> files = new ArrayList<>();
        for (String f : files()) {
            if ("all".equals(format) || "video".equals(format) == isVideo(f)) {
                files.add(f);
            }
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (String f : files.subList(Math.min(from, files.size()), Math.min(from + count, files.size()))) {
            Path file = sd.resolve(f.substring(1));
            boolean video = isVideo(f);
            xml.append("<file><name>").append(f).append("</name><format size=\"")
                    .append(settings.get(video ? "Camera.Menu.VideoRes" : "Camera.Menu.ImageRes"))
                    .append("\" fps=\"").append(video ? 30 : 0).append("\">")
                    .append(video ? "mp4" : "jpeg").append("</format><size>").append(Files.size(file))
                    .append("</size><attr>RW</attr><time>")
                    .append(time.format(new Date(Files.getLastModifiedTime(file).toMillis())))
                    .append("</time></file>\n");
        }
        return xml.append("<amount>").append(files.size()).append("</amount>\n</DCIM>\n").toString();
    }

    /** The share of the card in use, as the menu shows it. */
    private String usage() throws IOException {
        long used = 0;
        for (String f : files()) {
            used += Files.size(sd.resolve(f.substring(1)));
        }
        return (used * 100 / CARD_BYTES) + "%";
    }

    private static boolean isVideo(String path) {
        String p = path.toUpperCase(Locale.US);
        return p.endsWith(".MP4") || p.endsWith(".MOV") || p.endsWith(".AVI");
    }
}
