// Stand-in for the servers the app calls by name: config CDN, hot words, signature renderer, picture search.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    static final String DATA = "stubs/server/data/";
    static final int PAGE = 20;
    // Signature styles the app sends as id2, with the size and colour each one draws in.
    static final List<Integer> STYLES = List.of(905, 901, 5, 308, 388, 24);
    static final int[] SIZES = { 40, 48, 56, 36, 44, 52 };
    static final Color[] COLORS = { Color.BLACK, Color.RED, Color.BLUE, new Color(0x2e7d32), new Color(0x8e24aa), new Color(0xef6c00) };
    static final Map<String, byte[]> signatures = new ConcurrentHashMap<String, byte[]>();
    static final Pattern CONFIG = Pattern.compile("/config/android/([\\w.]+2\\.json)");
    static final Pattern SIGNATURE = Pattern.compile("/a/pic/(\\w+)\\.png");
    static final Pattern PICTURE = Pattern.compile("/img/(\\d+)(_t)?\\.png");
    static final Pattern ENTRY = Pattern.compile("\"name\": *\"(.*?)\", *\"keywords\": *\\[(.*?)\\], *\"color\": *\"(#\\w+)\"");

    /**
     * Starts the server on 127.0.0.1:80 and, with TLS, on 127.0.0.1:443 once per JVM, whatever
     * class loader calls it. The TLS key is the test JVM's trust store, made by the build.
     */
    public static void ensureStarted() {
        if (System.getProperties().putIfAbsent("standin.started", "true") != null)
            return;
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(tls));
            secure.createContext("/", StandInServer::handle);
            secure.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        Matcher m;
        // The config host answers over TLS only.
        if ("cdn.example".equals(host) && ex instanceof HttpsExchange && (m = CONFIG.matcher(path)).matches()) {
            Path file = Path.of(DATA + "config/" + m.group(1));
            if (Files.exists(file))
                body = Files.readAllBytes(file);
        } else if ("hotwords.example".equals(host) && path.equals("/soso/content/get_words.php")) {
            List<String> words = Files.readAllLines(Path.of(DATA + "words.txt"));
            words = words.subList(0, Math.min(Integer.parseInt(query.get("count")), words.size()));
            body = ("{\"words\":" + words.stream().map(w -> "\"" + w + "\"").collect(Collectors.joining(",", "[", "]")) + "}").getBytes(UTF_8);
        } else if ("www.jiqie.com".equals(host) && path.equals("/a/re19.php") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            String text = form.get("id");
            int style = STYLES.indexOf(Integer.parseInt(form.get("id2")));
            if (style >= 0) {
                String name = STYLES.get(style) + "_" + Integer.toHexString(text.hashCode());
                int size = SIZES[style];
                signatures.put(name, draw(text.length() * size + size, size * 2, Color.WHITE, COLORS[style], new Font(Font.SANS_SERIF, Font.BOLD, size), text));
                body = ("<html><body><img src=\"pic/" + name + ".png\"></body></html>").getBytes(UTF_8);
                type = "text/html; charset=utf-8";
            }
        } else if ("www.jiqie.com".equals(host) && (m = SIGNATURE.matcher(path)).matches()) {
            body = signatures.get(m.group(1));
            type = "image/png";
        } else if ("pic.sogou.com".equals(host) && path.equals("/pics") && !query.getOrDefault("query", "").isEmpty()) {
            String q = query.get("query");
            List<String[]> pics = catalogue();
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < pics.size(); i++) {
                for (String k : pics.get(i)[1].split(",")) {
                    if (k.contains(q) || q.contains(k)) {
                        items.add("{\"thumbUrl\":\"http://pic.sogou.com/img/" + i + "_t.png\",\"pic_url\":\"http://pic.sogou.com/img/" + i + ".png\"}");
                        break;
                    }
                }
            }
            int start = Math.min(Integer.parseInt(query.get("start")), items.size());
            body = ("{\"items\":[" + String.join(",", items.subList(start, Math.min(start + PAGE, items.size()))) + "]}").getBytes(Charset.forName("GB2312"));
            type = "application/json; charset=gb2312";
        } else if ("pic.sogou.com".equals(host) && (m = PICTURE.matcher(path)).matches()) {
            List<String[]> pics = catalogue();
            int id = Integer.parseInt(m.group(1));
            if (id < pics.size()) {
                int w = m.group(2) == null ? 400 : 100;
                body = draw(w, w * 3 / 4, Color.decode(pics.get(id)[2]), Color.WHITE, new Font(Font.SANS_SERIF, Font.PLAIN, w / 12), pics.get(id)[0]);
                type = "image/png";
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s != null) {
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return map;
    }

    /** The picture catalogue as {name, keywords joined by ",", colour}; an entry's id is its index. */
    static List<String[]> catalogue() throws IOException {
        List<String[]> list = new ArrayList<String[]>();
        Matcher m = ENTRY.matcher(Files.readString(Path.of(DATA + "pics.json")));
        while (m.find())
            list.add(new String[] { m.group(1), m.group(2).replaceAll("[\" ]", ""), m.group(3) });
        return list;
    }

    static byte[] draw(int w, int h, Color background, Color color, Font font, String text) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(color);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, (w - fm.stringWidth(text)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
