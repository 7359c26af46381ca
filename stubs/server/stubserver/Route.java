package stubserver;

/**
 * Part of the stand-in park back end (stubs/server): one endpoint. The returned object is the whole
 * reply: a byte[] is sent as raw bytes, anything else as JSON.
 */
public interface Route {
    Object handle(Req req) throws Exception;
}
