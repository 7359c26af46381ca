package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in park back end (stubs/server): the back end's data, loaded from the seed file
 * stubs/server/seed.json (relative to the working directory) and changed in memory by the
 * endpoints. Lock on this object when changing what list() or map() returned.
 */
public class State {

    private final Map<String, Object> mRoot;
    /** Identify codes sent to each phone (phone to code), kept until bindTelephone uses them. */
    public final Map<String, String> identifyCodes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public State() throws IOException {
        mRoot = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
    }

    /** The list under key (created empty when the seed has none). */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> list(String key) {
        Object value = mRoot.get(key);
        if (!(value instanceof List)) {
            value = new ArrayList<Map<String, Object>>();
            mRoot.put(key, value);
        }
        return (List<Map<String, Object>>) value;
    }

    /** The object under key (created empty when the seed has none). */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> map(String key) {
        Object value = mRoot.get(key);
        if (!(value instanceof Map)) {
            value = new HashMap<String, Object>();
            mRoot.put(key, value);
        }
        return (Map<String, Object>) value;
    }

    /** The first item of list key whose field, as text, equals value; null when none. */
    public synchronized Map<String, Object> find(String key, String field, Object value) {
        for (Map<String, Object> item : list(key)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(item.get(field)))) {
                return item;
            }
        }
        return null;
    }

    /** The user that logged in with this token; null for an unknown token (reply "403"). */
    public synchronized Map<String, Object> userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }
}
