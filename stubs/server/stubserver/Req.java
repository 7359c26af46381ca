package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-in park back end (stubs/server): one request, its query values and JSON body.
 */
public class Req {

    private final String mPath;
    private final Map<String, String> mQuery = new HashMap<>();
    private final Map<String, Object> mBody;

    @SuppressWarnings("unchecked")
    Req(HttpExchange exchange) throws IOException {
        mPath = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                mQuery.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String text = read(exchange.getRequestBody()).trim();
        Object body = text.startsWith("{") ? Json.parse(text) : null;
        mBody = body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<String, Object>();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The query value, or null when the request has none of that name. */
    public String query(String name) {
        return mQuery.get(name);
    }

    /** The parsed JSON body, or an empty map. */
    public Map<String, Object> body() {
        return mBody;
    }

    public String path() {
        return mPath;
    }
}
