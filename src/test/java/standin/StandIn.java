package standin;

import java.io.IOException;

/** Starts the backend stand-in once and points the app's ServerDao at it. */
public final class StandIn {
    private static BackendServer server;

    /** The stand-in, holding the seed data anew, so no test sees another one's writes. */
    public static synchronized BackendServer fresh() throws IOException {
        if (server == null) {
            server = new BackendServer(0);
            System.setProperty("server.url", server.url());
        }
        synchronized (server.backend()) {
            server.backend().data.clear();
            server.backend().data.putAll(Seed.load());
            server.backend().pictures.clear();
        }
        return server;
    }
}
