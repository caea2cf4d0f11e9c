package com.lorvaren.xuanr_preschooledu_leader;

import java.io.IOException;

import standin.BackendServer;

/** Starts the backend stand-in once and points the app's ServerDao at it. */
public final class StandIn {
    private static BackendServer server;

    public static synchronized BackendServer start() throws IOException {
        if (server == null) {
            server = new BackendServer(0);
            System.setProperty("server.url", server.url());
        }
        return server;
    }
}
