package stubserver;

/**
 * Part of the stand-in park back end (stubs/server): one endpoint. The returned object is the whole
 * reply: a Map/List is sent as JSON, a String as plain text, a byte[] as raw bytes.
 */
public interface Route {
    Object handle(Req req) throws Exception;
}
