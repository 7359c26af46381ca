package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the Qiniu cloud storage that UploadImgService reaches through the Qiniu SDK (the cloud
 * cannot be reached here), and the back end's /api/uploadPlateImage (ParkCommonService).
 * The SDK keeps its default hosts; JVM settings bring them here: jdk.net.hosts.file=stubs/server/upload/hosts
 * maps its zone query host uc.qbox.me and the upload host named in the zone answer to loopback, and
 * javax.net.ssl.trustStore=stubs/server/upload/upload.p12 (password "stubpass") trusts this host's
 * certificate. The SDK's ports are fixed, so this binds 443 (HTTPS zone query) and 80 (form upload),
 * which needs root.
 * A park's bucket is "park-{parkId}"; a token is scoped to "{bucket}:{pictureName}". Tokens are
 * "accessKey:sign:policy" as the SDK reads them, signed (HMAC-SHA1) with this host's own secret and
 * checked on upload. Files are stored as
 * target/upload-host/{bucket}/{key}, with Qiniu's content hash (etag).
 */
public class UploadApi {

    static final String ACCESS_KEY = "stub-ak";
    static final byte[] SECRET_KEY = "stub-upload-secret".getBytes(StandardCharsets.UTF_8);
    static final String UP_HOST = "up.qiniup.com";
    static final char[] STORE_PASS = "stubpass".toCharArray();

    public static void register(final StubServer s) {
        // 图片上传：getToken 为 true 时返回上传凭证，否则保存 Base64 图片
        s.route("/api/uploadPlateImage", new Route() {
            @Override
            public Object handle(Req req) throws Exception {
                Map<String, Object> body = req.body();
                String bucket = bucket(s.state, body.get("parkId"));
                String name = (String) body.get("pictureName");
                if (bucket == null) {
                    return StubServer.fail("400", "unknown park");
                }
                if (Boolean.TRUE.equals(body.get("getToken"))) {
                    return StubServer.ok(Collections.singletonMap("token", token(name == null ? bucket : bucket + ":" + name)));
                }
                if (body.get("pictureFileStr") == null) {
                    return StubServer.fail("400", "no picture");
                }
                return StubServer.ok(store(bucket, name, Base64.getMimeDecoder().decode((String) body.get("pictureFileStr"))));
            }
        });
        try {
            final HttpsServer zone = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            zone.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            zone.createContext("/v2/query", new HttpHandler() {
                @Override
                public void handle(HttpExchange x) throws IOException {
                    Map<String, String> q = new HashMap<>();
                    for (String pair : String.valueOf(x.getRequestURI().getQuery()).split("&")) {
                        int eq = pair.indexOf('=');
                        q.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
                    }
                    String b = String.valueOf(q.get("bucket"));
                    if (!ACCESS_KEY.equals(q.get("ak")) || !b.equals(bucket(s.state, b.substring(b.indexOf('-') + 1)))) {
                        send(x, 404, Collections.singletonMap("error", "no such bucket"));
                        return;
                    }
                    Map<String, Object> domains = Collections.<String, Object>singletonMap("main", Collections.singletonList(UP_HOST));
                    Map<String, Object> up = new LinkedHashMap<>();
                    for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
                        up.put(kind, domains);
                    }
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("ttl", 86400);
                    answer.put("up", up);
                    send(x, 200, answer);
                }
            });
            final HttpServer upload = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            upload.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange x) throws IOException {
                    String type = x.getRequestHeaders().getFirst("Content-Type");
                    Map<String, byte[]> form = form(read(x.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
                    String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : null;
                    String scope = scope(form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "");
                    String bucket = scope == null ? null : scope.split(":")[0];
                    if (bucket == null || scope.contains(":") && !scope.equals(bucket + ":" + key)) {
                        send(x, 401, Collections.singletonMap("error", "bad token"));
                        return;
                    }
                    send(x, 200, store(bucket, key, form.get("file")));
                }
            });
            zone.start();
            upload.start();
            s.onStop(new Runnable() {
                @Override
                public void run() {
                    zone.stop(0);
                    upload.stop(0);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException("upload host (ports 443 and 80): " + e, e);
        }
    }

    /** The bucket of a known park, else null. */
    static String bucket(State state, Object parkId) {
        return state.find("parks", "parkId", parkId) == null ? null : "park-" + parkId;
    }

    static String token(String scope) throws Exception {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("scope", scope);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(Json.write(policy).getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scope of a token this host signed and that has not expired, else null. */
    @SuppressWarnings("unchecked")
    static String scope(String token) {
        String[] part = token.split(":");
        if (part.length != 3 || !ACCESS_KEY.equals(part[0]) || !sign(part[2]).equals(part[1])) {
            return null;
        }
        Map<String, Object> policy = (Map<String, Object>) Json.parse(new String(Base64.getUrlDecoder().decode(part[2]), StandardCharsets.UTF_8));
        return ((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000 ? null : (String) policy.get("scope");
    }

    /** Saves the file under bucket/key (the hash when there is no key); returns its hash and key. */
    static Map<String, Object> store(String bucket, String key, byte[] data) throws IOException {
        String hash = etag(data);
        File file = new File(new File("target/upload-host", bucket), key == null ? hash : key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hash", hash);
        result.put("key", key == null ? hash : key);
        return result;
    }

    /** Qiniu's content hash of a file of one 4 MB block (a plate image): 0x16, then the SHA-1 of the data. */
    static String etag(byte[] data) {
        try {
            ByteArrayOutputStream tag = new ByteArrayOutputStream();
            tag.write(0x16);
            tag.write(MessageDigest.getInstance("SHA-1").digest(data));
            return Base64.getUrlEncoder().encodeToString(tag.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> form(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        byte[] separator = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, separator, 0);
        int next;
        while (at >= 0 && (next = indexOf(body, separator, at + separator.length)) >= 0) {
            int start = at + separator.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int name = head.indexOf(" name=\"") + 7;
            form.put(head.substring(name, head.indexOf('"', name)), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            at = next;
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON reply with the request id header the SDK looks for. */
    static void send(HttpExchange x, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        x.sendResponseHeaders(status, bytes.length);
        OutputStream out = x.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The default provider's TLS (under Robolectric, Conscrypt: the JDK's own engine fails there). */
    static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream("stubs/server/upload/upload.p12");
        try {
            store.load(in, STORE_PASS);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
