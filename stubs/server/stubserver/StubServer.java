package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the park's back end, which cannot be had here (JDK only). It answers the app's API
 * under /api/... and the intercom config, on 127.0.0.1, from the seed file's data held in State.
 * Tests call start(port) in-process.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18080;

    public final State state;
    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    private final List<Runnable> mOnStop = new ArrayList<>();

    private StubServer(int httpPort) throws IOException {
        state = new State();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
    }

    public static StubServer start(int httpPort) throws IOException {
        StubServer s = new StubServer(httpPort);
        UserApi.register(s);
        ParkApi.register(s);
        CallApi.register(s);
        DutyApi.register(s);
        UploadApi.register(s);
        s.mServer.start();
        return s;
    }

    /** Adds an endpoint; path is the full request path, such as "/api/login". */
    public void route(String path, Route r) {
        mRoutes.put(path, r);
    }

    /** The port the server listens on (the one given, or the one chosen for port 0). */
    public int port() {
        return mServer.getAddress().getPort();
    }

    /** Runs r when the server stops (for the other listeners an area starts). */
    public synchronized void onStop(Runnable r) {
        mOnStop.add(r);
    }

    public synchronized void stop() {
        mServer.stop(0);
        for (Runnable r : mOnStop) {
            r.run();
        }
        mOnStop.clear();
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = reply("200", "success");
        reply.put("data", data);
        return reply;
    }

    public static Map<String, Object> okList(List<?> list) {
        Map<String, Object> reply = reply("200", "success");
        reply.put("listData", list);
        return reply;
    }

    public static Map<String, Object> fail(String code, String desc) {
        return reply(code, desc);
    }

    private static Map<String, Object> reply(String code, String desc) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("desc", desc);
        reply.put("data", null);
        return reply;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            Req req = new Req(exchange);
            Route route = mRoutes.get(req.path());
            if (route == null) {
                status = 404;
                result = fail("404", "no such api: " + req.path());
            } else {
                result = route.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = fail("500", String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
            type = "application/octet-stream";
        } else {
            bytes = Json.write(result).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
