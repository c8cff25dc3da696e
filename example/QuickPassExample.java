// The library's example: under Robolectric it sets the device's networks (-Dnetwork=mobile, wifi,
// both or none), starts the URS pre-check stand-in, points QuickPass.setUrsHost at it and calls
// getToken(-DappId, -DappKey, -Dmobile), printing the stages, results and the token (opened) or the
// error, then the reports the service received. -Dtimeout=ms sets setTimeout, -Ddelay=ms delays the
// service's answers, -Dportal=true puts a captive portal page in front of it, -Dtwice=true calls
// getToken again while the first call runs, -Ddebug=true prints QuickPass's log.
// Run: mvn -q test -Dtest=QuickPassExample -Dmobile=13312345678 -Dnetwork=mobile
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.nis.quick_pass_libary.QuickPass;
import com.netease.nis.quick_pass_libary.QuickPassTokenListener;
import com.netease.nis.quick_pass_libary.utils.NetworkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.robolectric.Shadows.shadowOf;

/**
 * run sets the network, starts the server and builds QuickPass through start, then requests a
 * token and waits on the main looper. It prints the collected events, opens a returned token and
 * lists the reports that arrived during this run.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPassExample {
    /**
     * Static, so one server serves every test in the JVM; start resets its delay and portal each
     * time.
     */
    public static server.UrsPrecheckServer urs;
    /** What QuickPass reported, in order: "stage X", "result code message", "token T", "error code message". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public QuickPass quickPass;

    /** Sets the networks, starts the service stand-in (once) and builds a QuickPass that reports into events. */
    public void start(String network) throws Exception {
        setNetwork(network);
        if (urs == null) {
            urs = new server.UrsPrecheckServer(0).start();
        }
        // These settings live on the shared server, so earlier runs would leak into this one
        // without the reset.
        urs.delayMillis = 0;
        urs.portalPage = null;
        QuickPass.setUrsHost(urs.address());
        quickPass = new QuickPass(RuntimeEnvironment.getApplication());
        quickPass.setExecuteListener(new QuickPass.ExecuteListener() {
            @Override
            public void onResult(int code, String message) {
                events.add("result " + code + " " + message);
            }

            @Override
            public void onStage(ExecuteStage stage) {
                events.add("stage " + stage);
            }
        });
    }

    /** The device's networks: mobile, wifi, both or none. */
    public static void setNetwork(String network) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing first means "none", or any other value, leaves no networks at all.
        cm.clearAllNetworks();
        if (network.equals("mobile") || network.equals("both")) {
            // Network ids 10 and 11 keep the two networks apart when both are added.
            addNetwork(cm, 10, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        if (network.equals("wifi") || network.equals("both")) {
            addNetwork(cm, 11, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        }
    }

    private static void addNetwork(ShadowConnectivityManager cm, int netId, int type, int transport) {
        Network network = ShadowNetwork.newInstance(netId);
        // Each network is registered as connected, with a capability carrying its transport, so a
        // lookup by transport finds it.
        cm.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        cm.setNetworkCapabilities(network, capabilities);
    }

    /** A listener that puts its answer into events. */
    public QuickPassTokenListener listener() {
        return new QuickPassTokenListener() {
            @Override
            public void onSuccess(String token) {
                events.add("token " + token);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code + " " + message);
            }
        };
    }

    /** Runs the main looper until a token or an error came (or, with all set, for the whole time), at most millis. */
    public String await(long millis, boolean all) throws InterruptedException {
        // Polls every 10 ms: it runs the main looper, where HttpUtil posts its answers, and checks
        // for an answer. With all set it keeps going to the deadline, then returns the first
        // answer.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answer();
            if (answer != null && !all) {
                return answer;
            }
        }
        return answer();
    }

    /** The first token or error in events, or null. */
    public String answer() {
        // Holds the list's lock while iterating, since the listeners may add events meanwhile.
        synchronized (events) {
            for (String event : events) {
                if (event.startsWith("token ") || event.startsWith("error ")) {
                    return event;
                }
            }
        }
        return null;
    }

    /** Opens a token: decrypts it with the key it was sealed with. */
    public static String decrypt(String token) throws Exception {
        // The layout read here is a 12-byte IV, then the ciphertext with a 128-bit tag at its end,
        // all Base64-encoded.
        byte[] bytes = Base64.getDecoder().decode(token);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(NetworkUtils.TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, bytes, 0, 12));
        // doFinal also checks the tag, so a token sealed with another key throws instead of
        // opening.
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }

    /** The operator's token inside a token from getToken (the CUCC answer is sealed once more inside). */
    public static String operatorToken(String token) throws Exception {
        String inner = new JSONObject(decrypt(token)).getString("accessToken");
        // An inner value containing '-' is taken as is; otherwise it is opened again and its
        // "data" field is returned.
        return inner.contains("-") ? inner : new JSONObject(decrypt(inner)).getString("data");
    }

    @Test
    public void run() throws Exception {
        start(System.getProperty("network", "mobile"));
        QuickPass.setDebug(Boolean.getBoolean("debug"));
        // With debug off, the stream is set to null, which silences the shadow log.
        org.robolectric.shadows.ShadowLog.stream = QuickPass.debug ? System.out : null;
        urs.delayMillis = Long.getLong("delay", 0L);
        if (Boolean.getBoolean("portal")) {
            urs.portalPage = "<html><body>Sign in to the hotspot</body></html>";
        }
        quickPass.setTimeout(Integer.getInteger("timeout", 10000));
        // The count taken before getToken marks where this run's reports start, since the shared
        // server keeps earlier ones.
        int reports = urs.reports().size();
        quickPass.getToken(System.getProperty("appId", "demo-app"), System.getProperty("appKey", "demo-key"),
                System.getProperty("mobile", "13312345678"), listener());
        if (Boolean.getBoolean("twice")) {
            // The second call goes out before the first finishes, and the answer count printed
            // later shows how many replies came.
            quickPass.getToken("demo-app", "demo-key", "13312345678", listener());
        }
        String answer = await(15000, false);
        // Waits on for whatever else may come: a second answer, the reports.
        await(Math.max(1000, urs.delayMillis + 500), true);
        for (String event : new ArrayList<>(events)) {
            // A token prints as its first 40 characters followed by "...".
            System.out.println(event.startsWith("token ") ? "token " + event.substring(6, Math.min(event.length(), 46)) + "..." : event);
        }
        if (answer != null && answer.startsWith("token ")) {
            System.out.println("opened: " + decrypt(answer.substring(6)));
            System.out.println("operator token: " + operatorToken(answer.substring(6)));
        }
        System.out.println("answers: " + events.stream().filter(e -> e.startsWith("token ") || e.startsWith("error ")).count());
        for (Object report : urs.reports().subList(reports, urs.reports().size())) {
            System.out.println("report: " + report);
        }
    }
}
