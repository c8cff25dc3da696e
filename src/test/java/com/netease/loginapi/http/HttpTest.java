/*
 * Each test gets a fresh HttpServer on a free loopback port, reached through base and stopped
 * afterwards. Requests are checked by reading back the method, Content-Type, yd-version, yd-meta
 * and body that the server echoes. Non-200 answers are checked through the HttpStatusException
 * they raise. The DNS test uses no server: it advances Robolectric's shadow clock to age a
 * DnsCache entry and watches the whitelist follow.
 */
package com.netease.loginapi.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.net.ssl.HostnameVerifier;

import static org.junit.Assert.*;

// HttpClientUtil against a local echo server, DnsCache and WhitelistHostnameVerifier.
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    HttpServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        // Echoes method, content type, yd-version, yd-meta and body; /fail answers 418.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer hands a request to the context with the longest matching path prefix, so
        // /none goes to its own handler below and every other path, /fail included, lands here.
        server.createContext("/", ex -> {
            String in = new String(ex.getRequestBody().readAllBytes());
            byte[] out = (ex.getRequestURI().getPath().equals("/fail") ? "teapot" : ex.getRequestMethod() + "|"
                    + ex.getRequestHeaders().getFirst("Content-Type") + "|" + ex.getRequestHeaders().getFirst("yd-version")
                    + "|" + ex.getRequestHeaders().getFirst("yd-meta") + "|" + in).getBytes();
            ex.getResponseHeaders().add("X-Echo", "yes");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 418 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.createContext("/none", ex -> {
            // Length -1 means no body at all, yet the test expects the exception's body to be the
            // empty string, not null.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsSendHeadersAndBodies() throws Exception {
        // Every echo comes back with a trailing newline the server never writes, so the newline
        // comes from how HttpClientUtil reads the body; null marks a header the request did not
        // carry.
        assertEquals("GET|null|2.2.3|null|\n", HttpClientUtil.get(base + "/a"));
        // getHeader takes no URL, so it reads the response that HttpClientUtil kept from the get
        // just above.
        assertEquals("yes", HttpClientUtil.getHeader("X-echo"));
        assertEquals("GET|null|2.2.3|m1|\n", HttpClientUtil.getWithMeta(base + "/a", "m1"));
        // With true, post sends the query string a=1&b=2 as the body under a JSON content type;
        // postForm sends the same query form-encoded.
        assertEquals("POST|application/json;charset=UTF-8|2.2.3|null|a=1&b=2\n", HttpClientUtil.post(base + "/a?a=1&b=2", true));
        assertEquals("POST|application/x-www-form-urlencoded|2.2.3|null|a=1\n", HttpClientUtil.postForm(base + "/a?a=1"));
    }

    @Test
    public void non200ThrowsStatusWithBodyOrEmpty() {
        // path, status, body; /none answers with no body at all
        String[][] cases = {{"/fail", "418", "teapot"}, {"/none", "404", ""}};
        for (String[] c : cases) {
            try {
                HttpClientUtil.get(base + c[0]);
                // fail throws an AssertionError, which the catch below does not take, so a missing
                // exception ends the test.
                fail(c[0]);
            } catch (HttpStatusException e) {
                assertEquals(Integer.parseInt(c[1]), e.getCode());
                assertEquals(c[2], e.getBody());
            }
        }
    }

    @Test
    public void refreshedIpStaysFreshForSixtySecondsAndIsWhitelisted() throws Exception {
        DnsCache.refresh("localhost");
        String ip = DnsCache.getIp("localhost");
        assertTrue(ip, InetAddress.getByName(ip).isLoopbackAddress());
        assertTrue(DnsCache.getAvailableIps().containsAll(java.util.Arrays.asList(ip, "203.0.113.10")));

        HostnameVerifier onlyLocalhost = (host, session) -> host.equals("localhost");
        WhitelistHostnameVerifier verifier = new WhitelistHostnameVerifier();
        assertTrue(verifier.verify(onlyLocalhost, ip, null));
        assertFalse(verifier.verify(onlyLocalhost, "other.example", null));
        assertTrue(verifier.verify(onlyLocalhost, "localhost", null));
        assertTrue(verifier.verify(null, "other.example", null));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        assertEquals(ip, DnsCache.getIp("localhost"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertEquals("203.0.113.10", DnsCache.getIp("localhost"));
        assertFalse(DnsCache.getAvailableIps().contains(ip));
        assertFalse(verifier.verify(onlyLocalhost, ip, null));
        // Refreshed to the same address, the entry is fresh again.
        DnsCache.refresh("localhost");
        assertEquals(ip, DnsCache.getIp("localhost"));
    }
}
