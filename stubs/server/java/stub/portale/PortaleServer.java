// Stand-in for the portal's web services (test double, not the real portal): an HTTP server on
// 127.0.0.1 reached through the JVM proxy settings. It routes on the last path segment, whatever
// the host, answers every .php endpoint with JSON computed from the data set, serves placeholder
// images and PDFs named by the data, and exposes what the app recorded at /stub/registrati.
package stub.portale;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class PortaleServer {
    private final Endpoints endpoints;
    private final Set<String> files = new TreeSet<>();   // decoded URL paths of the files the data names
    private final Map<String, byte[]> cache = new LinkedHashMap<>();
    private HttpServer server;

    public PortaleServer(Path dataDir) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        try (var list = Files.list(dataDir)) {
            for (Path f : (Iterable<Path>) list.sorted()::iterator) {
                String n = f.getFileName().toString();
                if (n.endsWith(".json")) data.put(n.substring(0, n.length() - 5), Json.parse(Files.readString(f, StandardCharsets.UTF_8)));
            }
        }
        collectFiles(data);
        @SuppressWarnings("unchecked")
        Iterable<Map<String, Object>> comuni = (Iterable<Map<String, Object>>) data.get("comuni");
        for (Map<String, Object> c : comuni) {
            String pdf = Endpoints.s(c, "guida_pdf");   // guida_da_comune: the app builds http://<host>/pdf/<file_pdf>
            if (!pdf.isEmpty()) files.add("/pdf/" + pdf);
        }
        endpoints = new Endpoints(data);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: PortaleServer <port> <dataDir>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        PortaleServer s = new PortaleServer(Path.of(args[1]));
        s.start(Integer.parseInt(args[0]));
        System.out.println("portal stand-in listening on 127.0.0.1:" + s.port() + ", " + s.files.size() + " files");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portale-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", note;
        byte[] body;
        // as any HTTP server, a raw space ends the request target (HttpServer cuts the URI there)
        String target = ex.getRequestURI().toString();
        try {
            String path = ex.getRequestURI().getPath();
            path = path == null || path.isEmpty() ? "/" : path;
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".php")) {
                name = name.substring(0, name.length() - 4);
                // salva_video percent-encodes ISO-8859-1 bytes; everything else is UTF-8 (or raw).
                Charset cs = name.equals("salva_video") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
                Map<String, String> params = params(target.indexOf('?') < 0 ? null : target.substring(target.indexOf('?') + 1), cs);
                if (ex.getRequestMethod().equals("POST"))
                    params.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs));
                note = name + " " + params;
                if (endpoints.knows(name)) {
                    body = Json.write(endpoints.handle(name, params)).getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    body = Json.write(Endpoints.obj("errore", "endpoint sconosciuto: " + name + ".php")).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/stub/registrati")) {
                note = "recorded";
                body = Json.write(endpoints.registrati()).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stub/reset")) {
                note = "reset";
                endpoints.reset();
                body = Json.write(Endpoints.obj("risposta", "OK")).getBytes(StandardCharsets.UTF_8);
            } else if (files.contains(path) || path.matches("/vi/[^/]+/[a-z]*default\\.jpg")) {
                note = "file";
                // Any path not ending in .pdf is labelled image/png, so names ending in .jpg or
                // .gif also get PNG bytes under that type, unlike a server holding the real files.
                type = path.endsWith(".pdf") ? "application/pdf" : "image/png";
                body = file(path);
            } else {
                status = 404;
                note = "not found";
                type = "text/plain; charset=utf-8";
                body = ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            note = "error " + e;
            body = Json.write(Endpoints.obj("errore", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        ex.close();
        System.out.println(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + ex.getRequestMethod() + " "
                + target + " -> " + status + " " + body.length + "B " + note);
    }

    /** Query/form parameters; lenient: raw non-ASCII passes through, '+' is a space. */
    static Map<String, String> params(String raw, Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq), cs);
            m.putIfAbsent(k, eq < 0 ? "" : decode(part.substring(eq + 1), cs));
        }
        return m;
    }

    static String decode(String s, Charset cs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') out.write(' ');
            else if (c == '%' && hex(s, i + 1)) { out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
            else if (c < 0x100) out.write(c);     // raw bytes reach the server as ISO-8859-1 chars
            else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = out.toByteArray();
        try {
            return cs.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);   // not valid UTF-8: take it as Latin-1
        }
    }

    private static boolean hex(String s, int i) {
        return i + 1 < s.length() && Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
    }

    /** Every string value "http://host/path" in the data whose path names an image or a PDF. */
    private void collectFiles(Object v) {
        if (v instanceof Map) for (Object o : ((Map<?, ?>) v).values()) collectFiles(o);
        else if (v instanceof Iterable) for (Object o : (Iterable<?>) v) collectFiles(o);
        else if (v instanceof String && ((String) v).matches("(?i)https?://[^/]+/.*\\.(png|jpe?g|gif|pdf)")) {
            String s = (String) v;
            String path = s.substring(s.indexOf('/', s.indexOf("//") + 2));
            files.add(decode(path.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
    }

    private synchronized byte[] file(String path) {
        return cache.computeIfAbsent(path, p -> p.endsWith(".pdf") ? pdf(p.substring(p.lastIndexOf('/') + 1)) : png(p));
    }

    /** A small solid-colour PNG, its colour derived from the path. */
    static byte[] png(String path) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, 160, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A minimal valid one-page PDF showing the file name. */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^A-Za-z0-9 ._-]", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
