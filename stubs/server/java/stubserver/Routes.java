package stubserver;

/**
 * One area's calls. StubServer finds every class named stubserver.*Routes that implements this
 * and calls register once at start (see StubServer's comment).
 */
public interface Routes {

    void register(StubServer server);
}
