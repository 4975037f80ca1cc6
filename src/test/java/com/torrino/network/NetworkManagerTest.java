/*
 * Tests NetworkManager against an HttpServer on a free local port. The server answers by the last
 * part of the path: JSON by default, an error status, an unparsable body, or a held reply for the
 * slow path. Each test builds a GET request with request() and sends it through
 * NetworkManager.getData. The request's Recorder puts every callback into a queue that the test
 * reads with a timeout. The hits counter and the release latch are shared between the server
 * thread and the tests.
 */
package com.torrino.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import REST.RESTRequest;
import REST.RESTResponse;

import com.cyterix.ikea.entities.Categories;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer against a small HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    /**
     * Each test gets a new server, created in startServer and stopped in stopServer.
     */
    private HttpServer server;
    private String base;
    /**
     * Counts the requests that reached the server. The cache test uses it to prove the second
     * answer did not come over the network.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds the /slow handler until the test or stopServer counts the latch down.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /** Records what reaches a target: "done" or the error type, with the response. */
    static class Recorder implements NetworkCallbacks {
        /**
         * Each entry is {"done", response} or {error type, response}, in arrival order.
         */
        final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onNetDataDone(RESTResponse data, int operationKey) {
            calls.add(new Object[] {"done", data});
        }

        @Override
        public void onNetError(int errType, RESTResponse data, int operationKey) {
            calls.add(new Object[] {errType, data});
        }

        Object[] next() throws InterruptedException {
            // Returns null if nothing arrives within 10 seconds, so a callback that never comes
            // fails the test instead of hanging it.
            return calls.poll(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. base is read back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            // The hit count goes into CategoryId, so the first request gets "c1", the second "c2",
            // and so on. A cached answer therefore still reads "c1".
            String body = "[{\"CategoryId\":\"c" + hits.get() + "\",\"Title\":\"Kitchen\",\"Extra\":1}]";
            if (path.endsWith("/missing")) {
                // An error status with a plain-text body. The test expects this text as the error
                // message.
                status = 524;
                body = "No user with that e-mail";
            } else if (path.endsWith("/garbled")) {
                status = 201;
                body = "<html>not json";
            } else if (path.endsWith("/slow")) {
                try {
                    // The reply waits until release is counted down, or for at most 10 seconds.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void stopServer() {
        // Releases any held /slow handler before stopping, so stop does not wait on it.
        release.countDown();
        server.stop(0);
    }

    private RESTRequest request(String path, Callbacks target, final boolean cache) {
        // Overrides both cache flags with the test's choice: it controls whether a request may
        // read from the cache and whether its answer is stored. The operation key is 7.
        RESTRequest req = new RESTRequest(path, target, RESTRequest.GET, (String) null, 7) {
            @Override
            public boolean getFromCache() {
                return cache;
            }

            @Override
            public boolean getDoCache() {
                return cache;
            }
        };
        req.setBaseUrl(base);
        req.setTargetClass(Categories.class);
        return req;
    }

    @Test
    public void jsonAnswerReachesDataDoneAsTheTargetClass() throws Exception {
        Recorder target = new Recorder();
        NetworkManager.getInstance().getData(request("categories", target, false));
        Object[] call = target.next();
        assertEquals("done", call[0]);
        Categories categories = (Categories) ((RESTResponse) call[1]).getJsonObj();
        assertEquals("Kitchen", categories.get(0).Title);
    }

    @Test
    public void errorStatusReachesNetErrorWithThatStatusAndMessage() throws Exception {
        Recorder target = new Recorder();
        NetworkManager.getInstance().getData(request("missing", target, false));
        Object[] call = target.next();
        assertEquals(NetworkManager.NET_OPER_GEN_FAILED, call[0]);
        RESTResponse res = (RESTResponse) call[1];
        assertEquals(524, res.getStatusCode());
        assertEquals("No user with that e-mail", res.getErrMessage());
    }

    @Test
    public void bodyThatDoesNotParseEndsInParseFailed() throws Exception {
        Recorder target = new Recorder();
        NetworkManager.getInstance().getData(request("garbled", target, false));
        assertEquals(NetworkManager.NET_OPER_PARSE_FAILED, target.next()[0]);
    }

    @Test
    public void unreachableServerEndsInGeneralFailure() throws Exception {
        Recorder target = new Recorder();
        RESTRequest req = request("categories", target, false);
        // The server is stopped before sending, so the connection itself fails. The error must
        // carry an exception.
        server.stop(0);
        NetworkManager.getInstance().getData(req);
        Object[] call = target.next();
        assertEquals(NetworkManager.NET_OPER_GEN_FAILED, call[0]);
        assertTrue(((RESTResponse) call[1]).getException() != null);
    }

    @Test
    public void cancelledHandlerHearsNothing() throws Exception {
        Recorder target = new Recorder();
        NetworkManager.getInstance().getData(request("slow", target, false));
        // Waiting until the server has seen the request means the cancel happens while the request
        // is in flight.
        while (hits.get() == 0)
            Thread.sleep(10);
        NetworkManager.getInstance().removeNetworkCallbackAndcancel(target);
        release.countDown();
        // Once released, the slow reply must not reach the cancelled target. The test waits one
        // second to be sure.
        assertNull(target.calls.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void requestThatAllowsTheCacheIsAnsweredFromIt() throws Exception {
        Recorder target = new Recorder();
        NetworkManager.getInstance().getData(request("cached", target, true));
        assertEquals("done", target.next()[0]);
        NetworkManager.getInstance().getData(request("cached", target, true));
        Object[] call = target.next();
        assertEquals("done", call[0]);
        assertEquals("c1", ((Categories) ((RESTResponse) call[1]).getJsonObj()).get(0).CategoryId);
        // Only the first request reached the server: the second answer still reads "c1" and hits
        // stays at 1.
        assertEquals(1, hits.get());
    }
}
