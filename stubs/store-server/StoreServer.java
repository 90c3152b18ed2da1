/*
 * Stand-in for the store's servers (catalogue API, comments/updates API, file host and the
 * self-update manifest), for running and testing the app on one machine. Not shipped with the app.
 *
 * One HTTPS server answers every store host; requests are told apart by path only. Answers are
 * computed from catalogue.json, from settings.properties (re-read on each request, a file of the
 * same name in the state directory overriding it) and from what the app sent. App files are built
 * from the catalogue on first request with aapt.
 *
 * Run (up.sh does this): java StoreServer.java <bind address> <port> <stub dir> <state dir> <keystore password>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {

    static final String API = "https://api.store-backend.example/api/apps/";
    static final String FILES = "https://files.store.example/";
    static final String SELF_PACKAGE = "com.renvoto.apkStore";
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    static File stubDir, stateDir;
    static List<Map<String, Object>> apps;
    static final Map<Integer, List<Map<String, Object>>> comments = new HashMap<>();
    static int nextCommentId = 1;
    static final Set<String> built = new HashSet<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        stubDir = new File(args[2]);
        stateDir = new File(args[3]);
        char[] password = args[4].toCharArray();

        apps = list(((Map<?, ?>) new Json(read(new File(stubDir, "catalogue.json"))).value()).get("apps"));
        for (Map<String, Object> app : apps) {
            for (Map<String, Object> c : list(app.get("comments"))) {
                Map<String, Object> top = addComment(num(app.get("id")), 0, str(c.get("content")), str(c.get("author")), str(c.get("email")));
                for (Map<String, Object> r : list(c.get("replies")))
                    addComment(num(app.get("id")), num(top.get("comment_ID")), str(r.get("content")), str(r.get("author")), str(r.get("email")));
            }
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(stateDir, "server.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(args[0]), Integer.parseInt(args[1])), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StoreServer::handle);
        server.start();
        System.out.println("store stand-in listening on " + args[0] + ":" + args[1]);
    }

    // ---- dispatch ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        System.out.println(ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestMethod() + " " + ex.getRequestURI());
        Matcher m;
        try {
            if (path.equals("/api/apps/") || path.equals("/api/apps")) {
                json(ex, 200, Map.of("results", summaries(page(filter(q), q))));
            } else if ((m = match("/api/apps/([^/]+)/similar/?", path)) != null) {
                Map<String, Object> app = appByPackage(m.group(1));
                if (app == null) notFound(ex);
                else json(ex, 200, Map.of("results", summaries(similar(app))));
            } else if ((m = match("/api/apps/([^/]+)/?", path)) != null) {
                Map<String, Object> app = appByPackage(m.group(1));
                if (app == null) notFound(ex);
                else json(ex, 200, full(app));
            } else if ((m = match("/wp-json/store-api/post/(\\d+)", path)) != null) {
                Map<String, Object> app = appById(Integer.parseInt(m.group(1)));
                if (app == null) notFound(ex);
                else json(ex, 200, full(app));
            } else if ((m = match("/wp-json/store-api/post_comments/(\\d+)", path)) != null) {
                postComments(ex, Integer.parseInt(m.group(1)), q);
            } else if ((m = match("/wp-json/store-api/add_comment/(\\d+)", path)) != null) {
                addCommentRequest(ex, Integer.parseInt(m.group(1)), q);
            } else if (path.equals("/wp-json/store-api/updates")) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String pkg : q.getOrDefault("apps_ids", "").split(",")) {
                    Map<String, Object> app = appByPackage(pkg.trim());
                    if (app != null) out.put(str(app.get("appId")), Map.of("latest_version", app.get("version"), "post_id", app.get("id")));
                }
                json(ex, 200, out);
            } else if ((m = match("/wp-json/store-api/app_link/(\\d+)", path)) != null) {
                Map<String, Object> app = appById(Integer.parseInt(m.group(1)));
                if (app == null) notFound(ex);
                else json(ex, 200, Map.of("link", fileUrl(app)));
            } else if ((m = match("/wp-json/store-api/similar_apps/(\\d+)", path)) != null) {
                Map<String, Object> app = appById(Integer.parseInt(m.group(1)));
                if (app == null) notFound(ex);
                else {
                    List<Object> out = new ArrayList<>();
                    for (Map<String, Object> a : similar(app)) out.add(full(a));
                    json(ex, 200, Map.of("apps", out));
                }
            } else if (path.equals("/app_update/update.json")) {
                Properties s = settings();
                int latest = Integer.parseInt(s.getProperty("latest_version").trim());
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("min_version", Integer.parseInt(s.getProperty("min_version").trim()));
                entry.put("latest_version", latest);
                entry.put("latest_version_file", FILES + "update/" + SELF_PACKAGE + "-" + latest + ".apk");
                json(ex, 200, List.of(entry));
            } else if ((m = match("/img/([^/]+)/([a-z0-9]+)\\.png", path)) != null) {
                image(ex, m.group(1), m.group(2));
            } else if ((m = match("/apps/([^/]+)-(\\d+)\\.(apk|xapk)", path)) != null) {
                Map<String, Object> app = appByPackage(m.group(1));
                if (app == null || num(app.get("versionCode")) != Integer.parseInt(m.group(2)) || !app.get("type").equals(m.group(3)))
                    notFound(ex);
                else sendFile(ex, appFile(app));
            } else if ((m = match("/update/" + Pattern.quote(SELF_PACKAGE) + "-(\\d+)\\.apk", path)) != null) {
                sendFile(ex, selfUpdateFile(Integer.parseInt(m.group(1))));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) json(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ---- catalogue ----

    static List<Map<String, Object>> filter(Map<String, String> q) {
        List<Map<String, Object>> out = new ArrayList<>();
        String word = q.getOrDefault("q", "").toLowerCase();
        String category = q.get("category");
        String collection = q.get("collection");
        for (Map<String, Object> app : apps) {
            if (!word.isEmpty() && !str(app.get("title")).toLowerCase().contains(word) && !str(app.get("appId")).toLowerCase().contains(word))
                continue;
            if (category != null && !category.equals(app.get("genreId")))
                continue;
            if ("topselling_free_games".equals(collection) && !isGame(app))
                continue;
            if ("topselling_free".equals(collection) && isGame(app))
                continue;
            out.add(app);
        }
        if (collection != null) {
            // top selling: most installs first
            out.sort(Comparator.comparingLong((Map<String, Object> a) -> num(a.get("installs"))).reversed());
        } else if (word.isEmpty() && category == null) {
            // the whole store: best rated first
            out.sort(Comparator.comparingDouble((Map<String, Object> a) -> Double.parseDouble(str(a.get("scoreText")))).reversed());
        }
        return out;
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> q) {
        if (!q.containsKey("ppp")) return all;
        int ppp = Integer.parseInt(q.get("ppp"));
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * ppp));
        return all.subList(from, Math.min(all.size(), from + ppp));
    }

    /** Same kind (game or app) except the app itself, same genre first, then best rated. */
    static List<Map<String, Object>> similar(Map<String, Object> app) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : apps)
            if (a != app && isGame(a) == isGame(app)) out.add(a);
        out.sort(Comparator.comparingInt((Map<String, Object> a) -> a.get("genreId").equals(app.get("genreId")) ? 0 : 1)
                .thenComparing(Comparator.comparingDouble((Map<String, Object> a) -> Double.parseDouble(str(a.get("scoreText")))).reversed()));
        return out;
    }

    static boolean isGame(Map<String, Object> app) {
        return str(app.get("genreId")).startsWith("GAME_");
    }

    static List<Object> summaries(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> app : list) out.add(summary(app));
        return out;
    }

    /** What a list row reads. */
    static Map<String, Object> summary(Map<String, Object> app) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("id", app.get("id"));
        s.put("title", app.get("title"));
        s.put("appId", app.get("appId"));
        s.put("icon", iconUrl(app));
        s.put("scoreText", app.get("scoreText"));
        s.put("url", API + app.get("appId"));
        s.put("type", app.get("type"));
        return s;
    }

    /** What the app page reads. */
    static Map<String, Object> full(Map<String, Object> app) {
        Map<String, Object> f = summary(app);
        f.put("size", app.get("size"));
        f.put("developerId", app.get("developerId"));
        f.put("version", app.get("version"));
        f.put("link", fileUrl(app));
        f.put("genre", app.get("genre"));
        f.put("genreId", app.get("genreId"));
        f.put("androidVersionText", app.get("androidVersionText"));
        f.put("description", app.get("description"));
        f.put("recentChanges", app.get("recentChanges"));
        List<Object> shots = new ArrayList<>();
        for (int i = 1; i <= num(app.get("screenshots")); i++)
            shots.add(FILES + "img/" + app.get("appId") + "/shot" + i + ".png");
        f.put("screenshots", shots);
        f.put("similar", API + app.get("appId") + "/similar/");
        return f;
    }

    static String iconUrl(Map<String, Object> app) {
        return FILES + "img/" + app.get("appId") + "/icon.png";
    }

    static String fileUrl(Map<String, Object> app) {
        return FILES + "apps/" + app.get("appId") + "-" + app.get("versionCode") + "." + app.get("type");
    }

    static Map<String, Object> appByPackage(String pkg) {
        for (Map<String, Object> app : apps) if (app.get("appId").equals(pkg)) return app;
        return null;
    }

    static Map<String, Object> appById(int id) {
        for (Map<String, Object> app : apps) if (num(app.get("id")) == id) return app;
        return null;
    }

    // ---- comments (kept in memory) ----

    static synchronized Map<String, Object> addComment(int postId, int parent, String content, String author, String email) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("comment_ID", nextCommentId++);
        c.put("comment_post_ID", postId);
        c.put("comment_parent", parent);
        c.put("comment_author", author);
        c.put("comment_content", content);
        c.put("comment_avatar", FILES + "img/avatar/" + Integer.toHexString(email.toLowerCase().hashCode()) + ".png");
        comments.computeIfAbsent(postId, k -> new ArrayList<>()).add(c);
        return c;
    }

    static synchronized void postComments(HttpExchange ex, int postId, Map<String, String> q) throws IOException {
        List<Map<String, Object>> all = comments.getOrDefault(postId, List.of());
        List<Map<String, Object>> top = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--)   // newest first
            if (num(all.get(i).get("comment_parent")) == 0) top.add(all.get(i));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : page(top, q)) {
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> r : all)
                if (num(r.get("comment_parent")) == num(c.get("comment_ID"))) replies.add(r);
            Map<String, Object> o = new LinkedHashMap<>(c);
            o.put("child_comments", Json.write(replies));
            out.add(o);
        }
        json(ex, 200, out);
    }

    static synchronized void addCommentRequest(HttpExchange ex, int postId, Map<String, String> q) throws IOException {
        int parent = Integer.parseInt(q.getOrDefault("parent", "0").isEmpty() ? "0" : q.get("parent"));
        if (appById(postId) == null) {
            notFound(ex);
            return;
        }
        if (parent > 0) {
            boolean found = false;
            for (Map<String, Object> c : comments.getOrDefault(postId, List.of()))
                found |= num(c.get("comment_ID")) == parent && num(c.get("comment_parent")) == 0;
            if (!found) {
                json(ex, 400, Map.of("error", "no such parent comment"));
                return;
            }
        }
        json(ex, 200, addComment(postId, parent, q.getOrDefault("content", ""), q.getOrDefault("author_name", ""), q.getOrDefault("author_email", "")));
    }

    // ---- images ----

    static void image(HttpExchange ex, String owner, String name) throws IOException {
        int w, h;
        if (owner.equals("avatar")) {
            w = h = 48;
        } else {
            Map<String, Object> app = appByPackage(owner);
            Matcher shot = Pattern.compile("shot(\\d+)").matcher(name);
            if (app != null && name.equals("icon")) {
                w = h = 96;
            } else if (app != null && shot.matches() && Integer.parseInt(shot.group(1)) >= 1 && Integer.parseInt(shot.group(1)) <= num(app.get("screenshots"))) {
                w = 180;
                h = 320;
            } else {
                notFound(ex);
                return;
            }
        }
        byte[] png = png(owner + "/" + name, w, h);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        ex.getResponseBody().write(png);
    }

    static byte[] png(String seed, int w, int h) throws IOException {
        Random r = new Random(seed.hashCode());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(r.nextFloat(), 0.6f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        int d = Math.min(w, h) / 2;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- files ----

    /** Serves a file with Content-Length; "Range: bytes=N-" gives 206 with Content-Range. */
    static void sendFile(HttpExchange ex, File file) throws IOException, InterruptedException {
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : match("bytes=(\\d+)-", range.trim());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        if (m != null) {
            from = Long.parseLong(m.group(1));
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            ex.sendResponseHeaders(206, length - from);
        } else {
            ex.sendResponseHeaders(200, length);
        }
        int kbPerSecond = Integer.parseInt(settings().getProperty("file_kb_per_second", "0").trim());
        byte[] buf = new byte[16 * 1024];
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (kbPerSecond > 0) Thread.sleep(n * 1000L / (kbPerSecond * 1024L));
            }
        }
    }

    static synchronized File appFile(Map<String, Object> app) throws Exception {
        String pkg = str(app.get("appId"));
        int vc = num(app.get("versionCode"));
        File out = new File(stateDir, "files/apps/" + pkg + "-" + vc + "." + app.get("type"));
        if (built.contains(out.getPath())) return out;
        long size = Long.parseLong(str(app.get("size")).replaceAll("[^0-9]", "")) * 1024;
        String name = str(app.get("title")), version = str(app.get("version"));
        if (app.get("type").equals("apk")) {
            apk(out, pkg, vc, version, name, null, size);
        } else {
            boolean obb = Boolean.TRUE.equals(app.get("obb"));
            List<String> splits = new ArrayList<>();
            for (Object s : list(app.get("splits"))) splits.add(str(s));
            File dir = new File(stateDir, "files/build/" + pkg + "-" + vc);
            File base = new File(dir, pkg + ".apk");
            apk(base, pkg, vc, version, name, null, obb ? size / 3 : size - 8 * 1024);
            List<File> entries = new ArrayList<>(List.of(base));
            List<Object> splitList = new ArrayList<>(List.of(Map.of("file", base.getName(), "id", "base")));
            for (String split : splits) {
                File f = new File(dir, split + ".apk");
                apk(f, pkg, vc, version, name, split, 0);
                entries.add(f);
                splitList.add(Map.of("file", f.getName(), "id", split));
            }
            Map<String, Object> manifest = new LinkedHashMap<>();
            manifest.put("xapk_version", 2);
            manifest.put("package_name", pkg);
            manifest.put("name", name);
            manifest.put("version_code", String.valueOf(vc));
            manifest.put("version_name", version);
            manifest.put("min_sdk_version", "21");
            manifest.put("target_sdk_version", "29");
            manifest.put("icon", "icon.png");
            manifest.put("split_apks", splitList);
            String obbPath = "Android/obb/" + pkg + "/main." + vc + "." + pkg + ".obb";
            if (obb)
                manifest.put("expansions", List.of(Map.of("file", obbPath, "install_location", "EXTERNAL_STORAGE", "install_path", obbPath)));
            long total = 0;
            for (File f : entries) total += f.length();
            manifest.put("total_size", obb ? size : total);
            out.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out.toPath()))) {
                zipEntry(zip, "manifest.json", Json.write(manifest).getBytes(StandardCharsets.UTF_8));
                zipEntry(zip, "icon.png", png(pkg + "/icon", 96, 96));
                for (File f : entries) zipEntry(zip, f.getName(), Files.readAllBytes(f.toPath()));
                if (obb) zipEntry(zip, obbPath, padding(pkg + ".obb", (int) (size - total)));
            }
        }
        built.add(out.getPath());
        return out;
    }

    static synchronized File selfUpdateFile(int versionCode) throws Exception {
        File out = new File(stateDir, "files/update/" + SELF_PACKAGE + "-" + versionCode + ".apk");
        if (!built.contains(out.getPath())) {
            apk(out, SELF_PACKAGE, versionCode, versionCode + ".0", "Apk Store", null, 400 * 1024);
            built.add(out.getPath());
        }
        return out;
    }

    /** An apk made by aapt for the package and version, padded with an incompressible asset. */
    static void apk(File out, String pkg, int vc, String versionName, String label, String split, long size) throws Exception {
        File dir = Files.createTempDirectory(stateDir.toPath(), "aapt").toFile();
        try {
            Files.writeString(new File(dir, "AndroidManifest.xml").toPath(),
                    "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + xml(pkg) + "\""
                            + (split != null ? " split=\"" + xml(split) + "\"" : "")
                            + " android:versionCode=\"" + vc + "\" android:versionName=\"" + xml(versionName) + "\">"
                            + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                            + "<application android:label=\"" + xml(label) + "\" android:hasCode=\"false\"/></manifest>\n");
            File assets = new File(dir, "assets");
            assets.mkdirs();
            if (size > 4096)
                Files.write(new File(assets, "pad.bin").toPath(), padding(pkg + split, (int) size - 4096));
            out.getParentFile().mkdirs();
            Process p = new ProcessBuilder("aapt", "package", "-f", "-0", "bin", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                    "-I", FRAMEWORK_RES, "-A", assets.getPath(), "-F", out.getPath()).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("aapt failed for " + pkg);
        } finally {
            new File(dir, "assets/pad.bin").delete();
            new File(dir, "assets").delete();
            new File(dir, "AndroidManifest.xml").delete();
            dir.delete();
        }
    }

    static byte[] padding(String seed, int n) {
        byte[] b = new byte[Math.max(0, n)];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- settings, http helpers ----

    static Properties settings() throws IOException {
        Properties p = new Properties();
        for (File f : new File[]{new File(stubDir, "settings.properties"), new File(stateDir, "settings.properties")}) {
            if (f.exists()) try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static void json(HttpExchange ex, int code, Object value) throws IOException {
        byte[] body = Json.write(value).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, Map.of("error", "not found"));
    }

    static String read(File f) throws IOException {
        return Files.readString(f.toPath());
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static int num(Object o) {
        return ((Number) o).intValue();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? List.of() : (List<Map<String, Object>>) o;
    }

    /** Just enough JSON: parses the catalogue, writes the answers (non-ASCII as \\u escapes). */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip();
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char ch; (ch = s.charAt(i++)) != '"'; ) {
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': b.append('\n'); break;
                            case 't': b.append('\t'); break;
                            case 'r': b.append('\r'); break;
                            case 'b': b.append('\b'); break;
                            case 'f': b.append('\f'); break;
                            case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: b.append(e);
                        }
                    } else b.append(ch);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true")) return true;
            if (t.equals("false")) return false;
            if (t.equals("null")) return null;
            if (t.contains(".") || t.contains("e") || t.contains("E")) return Double.parseDouble(t);
            return Long.parseLong(t);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(v, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
