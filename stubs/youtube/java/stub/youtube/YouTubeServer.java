// Stand-in for YouTube's Data API server (test double, not YouTube): the part the app's upload uses,
// videos.insert as a resumable upload. It listens on 127.0.0.1 as the HTTPS proxy the JVM setting
// https.proxyHost/https.proxyPort names, accepts CONNECT to www.googleapis.com:443 only and ends the
// TLS there with the certificate the build made with keytool (SAN www.googleapis.com), which the
// test JVM trusts through javax.net.ssl.trustStore.
//   POST /upload/youtube/v3/videos?uploadType=resumable&part=...  body: the Video metadata JSON
//        (gzip-encoded and chunked as the client sends it) -> 200 with Location: ...&upload_id=<id>
//   PUT  <Location>  Content-Range: bytes a-b/total  -> 308 with Range: bytes=0-b while bytes are
//        missing; the last one -> 200 with the Video resource (the metadata sent plus a new id)
//   PUT  <Location>  Content-Range: bytes */total    -> where the upload stands (308 or 200)
// Every request needs an OAuth "Authorization: Bearer" header (401 otherwise). The uploaded bytes
// are stored as <dir>/<videoId>.bin and the returned resource as <dir>/<videoId>.json.
package stub.youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class YouTubeServer {
    private static final String HOST = "www.googleapis.com";
    private static final String PATH = "/upload/youtube/v3/videos";
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /** An upload begun by the POST: its metadata, the bytes received so far in <dir>/<id>.part. */
    private static final class Sessione {
        final String metadata;
        final Path parte;
        long ricevuti;

        Sessione(String metadata, Path parte) {
            this.metadata = metadata;
            this.parte = parte;
        }
    }

    private final Path dir;
    private final SSLContext tls;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Sessione> sessioni = new ConcurrentHashMap<>();
    private final Set<Socket> aperti = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "youtube-stub");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket proxy;
    private HttpsServer https;

    public YouTubeServer(Path keyStore, char[] password, Path dir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        this.dir = Files.createDirectories(dir);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: YouTubeServer <port> <keyStore.p12> <storePassword> <videoDir>");
            System.exit(2);
        }
        YouTubeServer s = new YouTubeServer(Path.of(args[1]), args[2].toCharArray(), Path.of(args[3]));
        s.start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("YouTube stand-in (HTTPS proxy for " + HOST + ") listening on 127.0.0.1:" + s.port()
                + ", videos in " + s.dir);
    }

    public void start(int port) throws IOException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        https.setExecutor(threads);
        https.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        threads.execute(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket s = proxy.accept();
                    aperti.add(s);
                    threads.execute(() -> tunnel(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public int port() { return proxy.getLocalPort(); }

    /** Stops listening and closes every connection still open. */
    public void stop() {
        try {
            if (proxy != null) proxy.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket s : aperti) chiudi(s);
        if (https != null) https.stop(0);
        threads.shutdownNow();
    }

    // ---- the proxy: CONNECT www.googleapis.com:443, then the bytes go to the HTTPS server ----

    private void tunnel(Socket client) {
        Socket server = null;
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String request = line(in);
            while (!line(in).isEmpty()) {
                // the proxy request's headers are not needed
            }
            String[] p = request.split(" ");
            if (p.length != 3 || !p[0].equals("CONNECT") || !p[1].equalsIgnoreCase(HOST + ":443")) {
                out.write(("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                log("proxy", request, 403, "only CONNECT " + HOST + ":443");
                return;
            }
            server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            aperti.add(server);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Socket s = server;
            threads.execute(() -> copia(s, client));
            copia(client, server);
        } catch (IOException e) {
            // the client went away
        } finally {
            chiudi(client);
            if (server != null) chiudi(server);
        }
    }

    /** Copies from one socket to the other until either closes, then closes both. */
    private void copia(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side closed
        } finally {
            chiudi(from);
            chiudi(to);
        }
    }

    private void chiudi(Socket s) {
        aperti.remove(s);
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    // ---- the API ----

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String target = ex.getRequestURI().toString();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String note;
        int status;
        byte[] answer = new byte[0];
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!ex.getRequestURI().getPath().equals(PATH)) {
                status = 404;
                note = "not found";
                answer = errore(404, "notFound", "Not Found");
            } else if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                status = 401;
                note = "no OAuth token";
                answer = errore(401, "required", "Login Required");
            } else if (method.equals("POST") && "resumable".equals(q.get("uploadType"))) {
                if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
                    body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                String metadata = new String(body, StandardCharsets.UTF_8).trim();
                if (metadata.isEmpty()) metadata = "{}";
                // Only the outer braces are checked, so malformed JSON inside them is accepted and
                // later echoed back, where the API parses the body and answers 400 parseError.
                if (!metadata.startsWith("{") || !metadata.endsWith("}")) {
                    status = 400;
                    note = "metadata is not a JSON object";
                    answer = errore(400, "parseError", "Parse Error");
                } else {
                    String id = nuovoId(16);
                    Path parte = dir.resolve(id + ".part");
                    Files.write(parte, new byte[0]);
                    sessioni.put(id, new Sessione(metadata, parte));
                    // The part parameter is only copied into the Location URL; the stub never uses
                    // it to choose what the final resource holds, unlike the API, which returns
                    // just the named parts.
                    ex.getResponseHeaders().set("Location", "https://" + HOST + PATH + "?uploadType=resumable&upload_id=" + id
                            + (q.containsKey("part") ? "&part=" + q.get("part") : ""));
                    status = 200;
                    note = "session " + id + " for " + ex.getRequestHeaders().getFirst("X-Upload-Content-Length") + "B "
                            + ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                }
            } else if (method.equals("PUT") && sessioni.containsKey(q.getOrDefault("upload_id", ""))) {
                Sessione s = sessioni.get(q.get("upload_id"));
                String range = ex.getRequestHeaders().getFirst("Content-Range");
                Matcher m = RANGE.matcher(range == null ? "" : range.trim());
                if (!m.matches() || (m.group(1) == null && body.length > 0)
                        || (m.group(1) != null && Long.parseLong(m.group(2)) - Long.parseLong(m.group(1)) + 1 != body.length)) {
                    status = 400;
                    note = "bad Content-Range " + range + " for " + body.length + "B";
                    answer = errore(400, "badContent", "Invalid Content-Range");
                } else {
                    synchronized (s) {
                        if (m.group(1) != null && Long.parseLong(m.group(1)) == s.ricevuti) {
                            Files.write(s.parte, body, StandardOpenOption.APPEND);
                            s.ricevuti += body.length;
                        }
                        note = "session " + q.get("upload_id") + " " + range + ", " + s.ricevuti + "B stored";
                        if (!m.group(3).equals("*") && s.ricevuti == Long.parseLong(m.group(3))) {
                            String videoId = nuovoId(11);
                            // The resource is the metadata as sent with kind and id put in front,
                            // e.g. {"snippet":{...}} becomes
                            // {"kind":"youtube#video","id":"<id>","snippet":{...}}, and "{}"
                            // becomes just kind and id. The API also fills in server-side fields
                            // such as etag.
                            String video = "{\"kind\":\"youtube#video\",\"id\":\"" + videoId + "\""
                                    + (s.metadata.length() > 2 ? "," : "") + s.metadata.substring(1);
                            Files.move(s.parte, dir.resolve(videoId + ".bin"), StandardCopyOption.REPLACE_EXISTING);
                            Files.writeString(dir.resolve(videoId + ".json"), video);
                            sessioni.remove(q.get("upload_id"));
                            status = 200;
                            note += " -> video " + videoId;
                            answer = video.getBytes(StandardCharsets.UTF_8);
                        } else {
                            status = 308;
                            if (s.ricevuti > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (s.ricevuti - 1));
                        }
                    }
                }
            } else {
                status = method.equals("PUT") ? 404 : 400;
                note = "no such upload";
                answer = errore(status, status == 404 ? "notFound" : "badRequest", "Not a resumable upload request");
            }
        } catch (IOException | RuntimeException e) {
            status = 500;
            note = "error " + e;
            answer = errore(500, "backendError", e.toString());
        }
        if (answer.length > 0) ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(answer); }
        ex.close();
        log(method, target, status, note);
    }

    private String nuovoId(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return b.toString();
    }

    /** An error body in the API's shape, which the client reads into GoogleJsonResponseException. */
    private static byte[] errore(int code, String reason, String message) {
        String m = message.replace("\\", "\\\\").replace("\"", "\\\"");
        return ("{\"error\":{\"code\":" + code + ",\"message\":\"" + m + "\",\"errors\":[{\"domain\":\"global\",\"reason\":\""
                + reason + "\",\"message\":\"" + m + "\"}]}}").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty())
                m.putIfAbsent(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void log(String method, String target, int status, String note) {
        System.out.println(LocalTime.now().truncatedTo(ChronoUnit.MILLIS) + " " + method + " " + target + " -> " + status + " " + note);
    }
}
