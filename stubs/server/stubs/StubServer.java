/*
 * Stand-in for the servers the app calls, which can't be had here: the speech data host (index
 * config and Lucene index zips, built from data/titles.tsv), the app's data host (channel list,
 * update.json and its file, result images), a YouTube-like watch page with its HLS manifests (over
 * https, with data/stub-cert.p12), the address service and the translation server. Every answer is
 * computed from the data files and the request. Runs in-process on 127.0.0.1, or alone by main().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import net.lingala.zip4j.ZipFile;
import com.github.promeg.pinyinhelper.Pinyin;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private final File dataDir;
    private final File workDir;
    private final HttpServer http;
    private final HttpsServer https;
    // "GET /path?query" of every request, in order, with " app=<package>" when the app names itself
    public final List<String> requests = new CopyOnWriteArrayList<>();
    // index version and zip of each category
    private final Map<String, String> versions = new LinkedHashMap<>();
    private final Map<String, File> zips = new LinkedHashMap<>();

    public StubServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        workDir = Files.createTempDirectory("stub-server").toFile();
        buildIndexes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** Points the app's settings at this server. */
    public void setAppSettings() {
        System.setProperty("cherrytv.data_hosts", httpUrl());
        System.setProperty("cherrytv.speech_host", httpUrl());
        System.setProperty("cherrytv.static_host", httpUrl());
        System.setProperty("cherrytv.translate_host", httpUrl());
        System.setProperty("cherrytv.ip_api", httpUrl() + "/en?json");
        System.setProperty("javax.net.ssl.trustStore", new File(dataDir, "stub-cert.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(dataDir, "stub-cert.p12"))) {
            store.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "stubpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private List<String[]> table(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /**
     * The spaced (and padded) pinyin of a title, its initials, the pinyin without spaces and the
     * count of words, made as the app makes them for a query: runs of letters and digits stay one
     * word, each Chinese character is a word.
     */
    static String[] pinyinKeys(String title) {
        List<String> words = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        boolean hanzi = false;
        for (char ch : title.toUpperCase().toCharArray()) {
            if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                run.append(ch);
                continue;
            }
            if (run.length() > 0) {
                words.add(run.toString());
                run.setLength(0);
            }
            hanzi |= ch >= '一' && ch <= 0x9fa5;
            words.add(Pinyin.toPinyin(String.valueOf(ch), ""));
        }
        if (run.length() > 0) {
            words.add(run.toString());
        }
        String noSpace = String.join("", words);
        StringBuilder letters = new StringBuilder();
        for (String word : words) {
            letters.append(hanzi ? word.substring(0, 1) : word);
        }
        return new String[]{" " + String.join(" ", words) + " ", letters.toString(), noSpace, String.valueOf(words.size())};
    }

    private void buildIndexes() throws Exception {
        Map<String, List<String[]>> byCategory = new LinkedHashMap<>();
        for (String[] row : table("titles.tsv")) {
            byCategory.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row);
        }
        for (Map.Entry<String, List<String[]>> entry : byCategory.entrySet()) {
            CRC32 crc = new CRC32();
            for (String[] row : entry.getValue()) {
                crc.update(String.join("\t", row).getBytes(StandardCharsets.UTF_8));
            }
            String version = String.valueOf(crc.getValue() % 1000000000L + 1);
            File dir = new File(new File(workDir, entry.getKey()), version);
            dir.mkdirs();
            Analyzer unused = new Analyzer() {
                @Override
                protected TokenStreamComponents createComponents(String field, Reader reader) {
                    throw new UnsupportedOperationException("every field is a StringField");
                }
            };
            try (FSDirectory directory = FSDirectory.open(dir);
                 IndexWriter writer = new IndexWriter(directory, new IndexWriterConfig(Version.LUCENE_47, unused))) {
                for (String[] row : entry.getValue()) {
                    String[] keys = pinyinKeys(row[2]);
                    Document doc = new Document();
                    String[][] fields = {{"MID", row[1]}, {"SRC_TEXT", row[2]}, {"CHS_TEXT", row[2]},
                            {"PIN_YIN", keys[0]}, {"LETTER", keys[1]}, {"PIN_YIN_NO_SPACE", keys[2]},
                            {"PIN_YIN_NUM", keys[3]}, {"TEXT_TYPE", row[0]}, {"IMG", row[3]},
                            {"CID", row[0] + "_" + row[1]}, {"PID", row[1]}};
                    for (String[] field : fields) {
                        doc.add(new StringField(field[0], field[1], Field.Store.YES));
                    }
                    writer.addDocument(doc);
                }
            }
            new File(dir, "write.lock").delete();
            File zip = new File(workDir, entry.getKey() + "-" + version + ".zip");
            new ZipFile(zip).addFolder(dir);
            versions.put(entry.getKey(), version);
            zips.put(entry.getKey(), zip);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String app = exchange.getRequestHeaders().getFirst("X-App-Package");
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (app == null ? "" : " app=" + app));
            String host = (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                    + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("/lucene/lucene_conf_json")) {
                StringBuilder json = new StringBuilder("[");
                for (String category : versions.keySet()) {
                    String version = versions.get(category);
                    int files = new File(new File(workDir, category), version).list().length;
                    json.append(json.length() > 1 ? "," : "").append(String.format(
                            "{\"name\":\"%s\",\"version\":\"%s\",\"c_file_num\":%d}", category, version, files));
                }
                send(exchange, 200, json.append("]").toString());
            } else if (path.startsWith("/lucene/")) {
                String[] parts = path.split("/");
                String category = parts[2];
                File zip = zips.get(category);
                if (zip == null || !parts[3].equals(versions.get(category) + ".zip")) {
                    send(exchange, 404, "no such index");
                } else {
                    send(exchange, 200, Files.readAllBytes(zip.toPath()), "application/zip");
                }
            } else if (path.equals("/api/1-1-4")) {
                send(exchange, 200, fileText("chal_list.json").replace("{HOST}", host));
            } else if (path.endsWith("/update.json")) {
                send(exchange, 200, fileText("update.json").replace("{HOST}", host));
            } else if (path.startsWith("/static/update/")) {
                // The body is only the text "package " followed by the path, not an Android
                // package archive. A download from here completes, but the file it saves is not an
                // installable app.
                send(exchange, 200, ("package " + path).getBytes(StandardCharsets.UTF_8), "application/vnd.android.package-archive");
            } else if (path.startsWith("/static/img/")) {
                sendImage(exchange, path.substring("/static/img/".length()));
            } else if (path.equals("/youtube.com/watch")) {
                String id = query == null ? "" : query.replaceAll(".*v=([^&]*).*", "$1");
                String manifest = (httpsUrl() + "/hls/" + id + ".m3u8").replace("/", "\\/");
                send(exchange, 200, "<html><script>var ytInitialPlayerResponse = {\"streamingData\":{\"hlsManifestUrl\":\""
                        + manifest + "\"}};</script></html>");
            } else if (path.startsWith("/hls/")) {
                StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
                String id = path.substring("/hls/".length()).replace(".m3u8", "");
                for (String[] row : table("hls.tsv")) {
                    m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(row[0]).append(",CODECS=\"avc1.4d401f,mp4a.40.2\"")
                            .append(",RESOLUTION=").append(row[1]).append("\n")
                            .append(httpsUrl()).append("/hls/").append(id).append("/").append(row[1]).append(".m3u8\n");
                }
                send(exchange, 200, m3u8.toString());
            } else if (path.equals("/en")) {
                String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
                String country = "";
                for (String[] row : table("countries.tsv")) {
                    country = row[0].equals(caller) ? row[1] : country;
                }
                send(exchange, 200, String.format("{\"ip\":\"%s\",\"location\":{\"country_code\":\"%s\"}}", caller, country));
            } else if (path.equals("/translate")) {
                // Only q is read; the sl and tl parameters that the app sends are ignored. Every
                // request therefore gets the same pinyin rendering of its Chinese characters,
                // whatever target language it asks for, where a real translation server answers in
                // the tl language.
                send(exchange, 200, transliterate(param(query, "q")));
            } else {
                send(exchange, 404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, String.valueOf(e));
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static String param(String query, String name) throws Exception {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** Each line's Chinese characters become capitalised pinyin words; other text stays. */
    static String transliterate(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            StringBuilder sb = new StringBuilder();
            for (char ch : line.toCharArray()) {
                if (ch < '一' || ch > 0x9fa5) {
                    sb.append(ch);
                } else {
                    String reading = Pinyin.toPinyin(String.valueOf(ch), "");
                    sb.append(sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ' ? " " : "")
                            .append(reading.charAt(0)).append(reading.substring(1).toLowerCase());
                }
            }
            out.append(sb).append("\n");
        }
        return out.toString();
    }

    private void sendImage(HttpExchange exchange, String name) throws Exception {
        for (String[] row : table("images.tsv")) {
            if (row[0].equals(name)) {
                BufferedImage image = new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB);
                int rgb = new Color(Integer.parseInt(row[1], 16)).getRGB();
                for (int x = 0; x < 24; x++) {
                    for (int y = 0; y < 32; y++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, png.toByteArray(), "image/png");
                return;
            }
        }
        send(exchange, 404, "no such image");
    }

    private String fileText(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String text) throws Exception {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("stub server: " + server.httpUrl() + " and " + server.httpsUrl());
    }
}
