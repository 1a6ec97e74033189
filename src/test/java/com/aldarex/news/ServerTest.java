/*
 * Gives each test its own stub server, started before the test and stopped after it, and exposes
 * it to subclasses.
 */
package com.aldarex.news;

import org.junit.After;
import org.junit.Before;

import newsserver.NewsServer;

/** Base of the tests that run the app against a fresh stub news server on a free port. */
public abstract class ServerTest {
    protected NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
