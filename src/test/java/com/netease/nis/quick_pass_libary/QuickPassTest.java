/*
 * Runs QuickPass.getToken end to end against one UrsPrecheckServer shared by all tests, with
 * Robolectric's shadow ConnectivityManager deciding which networks exist. The listeners append
 * "stage", "result", "token" and "error" lines to events. answer idles the main looper until a
 * token or error arrives, and the tests then compare the whole sequence. Tokens are opened with
 * AES-GCM under NetworkUtils.TOKEN_KEY, and assertReported polls the server for the report each
 * request leaves behind.
 */
package com.netease.nis.quick_pass_libary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.nis.quick_pass_libary.utils.NetworkUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import server.UrsPrecheckServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickPassTest {
    private static UrsPrecheckServer urs;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private QuickPass quickPass;

    @Before
    public void setUp() throws Exception {
        if (urs == null) {
            urs = new UrsPrecheckServer(0).start();
        }
        // The server outlives each test, so the settings that serviceErrors changes are reset
        // here; that test leaves delayMillis at 800.
        urs.delayMillis = 0;
        urs.portalPage = null;
        // The host is static and serviceErrors points it at another server, so it is set back
        // before every test.
        QuickPass.setUrsHost(urs.address());
        quickPass = new QuickPass(RuntimeEnvironment.getApplication());
        quickPass.setExecuteListener(new QuickPass.ExecuteListener() {
            public void onResult(int code, String message) {
                events.add("result " + code);
            }

            public void onStage(ExecuteStage stage) {
                events.add("stage " + stage);
            }
        });
        network("mobile");
    }

    private static void network(String kind) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        for (int transport : kind.equals("both") ? new int[]{0, 1} : kind.equals("mobile") ? new int[]{0}
                : kind.equals("wifi") ? new int[]{1} : new int[0]) {
            // Ids 10 and 11 keep the mobile and Wi-Fi networks apart when both are added.
            Network network = ShadowNetwork.newInstance(10 + transport);
            // The network is described both by its legacy NetworkInfo type and by its capability
            // transport, so either way of asking sees the same kind.
            cm.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    transport == 0 ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(transport); // TRANSPORT_CELLULAR 0, TRANSPORT_WIFI 1
            cm.setNetworkCapabilities(network, capabilities);
        }
    }

    private void getToken(String appId, String mobile) {
        quickPass.getToken(appId, "key", mobile, new QuickPassTokenListener() {
            public void onSuccess(String token) {
                events.add("token " + token);
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
    }

    /** Runs the main looper until the listener was answered (all: for the whole time); the answer. */
    private String answer(long millis, boolean all) throws InterruptedException {
        // Each round runs the callbacks posted to the main looper, then looks at the newest event.
        // With all set, it ignores the answer and waits out the deadline, so any event arriving
        // late still ends up in the list.
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = events.isEmpty() ? "" : events.get(events.size() - 1);
            // && binds tighter than ||, so the deadline ends the loop in both modes, and the
            // newest event, perhaps empty, is returned.
            if (!all && last.matches("(token|error) .*") || System.currentTimeMillis() > end) {
                return last;
            }
        }
    }

    private List<String> run(String appId, String mobile) throws InterruptedException {
        // Cleared first, so the list holds only this request; when no GET_TOKEN stage comes, the
        // listener's answer is at index 2.
        events.clear();
        getToken(appId, mobile);
        answer(5000, false);
        return new ArrayList<>(events);
    }

    private static String decrypt(String token) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(token);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NetworkUtils.TOKEN_KEY.getBytes("UTF-8"), "AES"),
                new GCMParameterSpec(128, bytes, 0, 12));
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), "UTF-8");
    }

    private static void assertReported(String mobile, String code) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, since the report may reach the server
        // only after the listener has answered. Any matching report passes, so the error cases use
        // numbers that no other request sends.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            for (Map<String, String> report : urs.reports()) {
                if (mobile.equals(report.get("mobile")) && code.equals(report.get("code"))) {
                    return;
                }
            }
        }
        throw new AssertionError("no report " + code + " for " + mobile);
    }

    @Test
    public void eachOperatorGivesAnEncryptedToken() throws Exception {
        // CUCC with Wi-Fi up too goes over the mobile network; its answer is sealed once more inside.
        String[][] cases = {{"13312345678", "mobile", "CTCC"}, {"13812345678", "mobile", "CMCC"},
                {"13012345678", "both", "CUCC"}};
        for (String[] c : cases) {
            network(c[1]);
            events.clear();
            getToken("app", c[0]);
            getToken("app", c[0]); // ignored: the first is running
            answer(5000, false);
            List<String> seen = new ArrayList<>(events);
            // The second getToken adds nothing: exactly one event follows these four, and it is
            // the token.
            assertEquals(Arrays.asList("stage PRE_DATA", "result 200", "stage GET_TOKEN", "result 200"), seen.subList(0, 4));
            assertEquals(5, seen.size());
            // substring(6) cuts the "token " prefix; the accessToken inside must start with the
            // operator's name and a dash.
            String inner = new JSONObject(decrypt(seen.get(4).substring(6))).getString("accessToken");
            if (c[2].equals("CUCC")) {
                inner = new JSONObject(decrypt(inner)).getString("data");
            }
            assertTrue(inner, inner.startsWith(c[2] + "-"));
            assertReported(c[0], "200");
        }
    }

    @Test
    public void inputAndNetworkErrors() throws Exception {
        // An empty app id fails inside the pre-check stage, so no GET_TOKEN stage follows.
        assertEquals(Arrays.asList("stage PRE_DATA", "result -3", "error -3"), run("", "13312345678"));
        assertEquals("error -3", run("app", "1331234567").get(2));
        // Only Wi-Fi, and then no network at all, both end at -6 and still leave a report with
        // that code.
        network("wifi");
        assertEquals("error -6", run("app", "13312345671").get(2));
        assertReported("13312345671", "-6");
        network("none");
        assertEquals("error -6", run("app", "13312345672").get(2));
        assertReported("13312345672", "-6");
    }

    @Test
    public void serviceErrors() throws Exception {
        // The pre-check's own 404 for this number goes to the listener unchanged.
        assertEquals(Arrays.asList("stage PRE_DATA", "result 404", "error 404"), run("app", "10012345678"));
        urs.portalPage = "<html>hotspot sign-in</html>";
        assertEquals("error -4", run("app", "13312345678").get(2));
        urs.portalPage = null;
        // The service answers after the timeout: -5 once, and the late answer is dropped.
        urs.delayMillis = 800;
        quickPass.setTimeout(200);
        events.clear();
        getToken("app", "13312345678");
        // 1500 ms outlasts the 800 ms answer, so an event caused by that answer would show up in
        // the exact list below.
        answer(1500, true);
        assertEquals(Arrays.asList("stage PRE_DATA", "result -5", "error -5"), events);
        // An input error right after the timeout still reaches the listener.
        assertEquals(Arrays.asList("stage PRE_DATA", "result -3", "error -3"), run("", "13312345678"));
        // A CMCC pre-check answer with an empty id ends the request at -3: no -5 after it.
        HttpServer emptyId = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptyId.createContext("/", exchange -> {
            byte[] body = "{\"result\":201,\"ot\":2,\"url\":\"u\",\"appId\":\"\",\"appKey\":\"\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        emptyId.start();
        QuickPass.setUrsHost("http://127.0.0.1:" + emptyId.getAddress().getPort());
        events.clear();
        getToken("app", "13812345678");
        // The 200 ms timeout is still set, and 600 ms passes it, so a -5 after the -3 would show.
        answer(600, true);
        // Stopped before the assertion, so a failing check does not leave this server running.
        emptyId.stop(0);
        assertEquals(Arrays.asList("stage PRE_DATA", "result 200", "stage GET_TOKEN", "result -3", "error -3"), events);
    }
}
