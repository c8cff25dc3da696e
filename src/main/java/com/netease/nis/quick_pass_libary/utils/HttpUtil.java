/*
 * Runs GET requests on daemon background threads and hands each outcome to the main looper. Each
 * public entry builds a URL and a timeout config, then calls request; request optionally binds the
 * process to a network, get does the exchange and answer posts the result. doGetRequestByMobileNet
 * prefers a cellular network. Bound requests share one lock, so they run one at a time.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET requests run on a background thread; the callback is called on the main thread with the body
 * for status 200, with the status code for any other status, and with -1 for an I/O failure.
 */
public class HttpUtil {

    /**
     * Exactly one method runs per request, always on the main thread.
     */
    public interface ResponseCallBack {
        void onSuccess(String body);

        void onError(int code, String msg);
    }

    /** Connect and read timeouts of a request. */
    public static class RequestConfig {
        public final int connectTimeoutMillis;
        public final int readTimeoutMillis;

        /**
         * Both are in milliseconds and go straight to HttpURLConnection, where 0 means no limit.
         */
        public RequestConfig(int connectTimeoutMillis, int readTimeoutMillis) {
            this.connectTimeoutMillis = connectTimeoutMillis;
            this.readTimeoutMillis = readTimeoutMillis;
        }
    }

    /**
     * Ten seconds to connect and ten to read; used by doGetRequest and by doGetRequestByMobileNet
     * when it gets a null config.
     */
    private static final RequestConfig DEFAULT_CONFIG = new RequestConfig(10000, 10000);

    public static void doGetRequest(String url, ResponseCallBack callBack) {
        // A null network makes request skip binding and use the default route.
        request(null, null, url, callBack, DEFAULT_CONFIG);
    }

    /** GET with the params, appId and appKey as query parameters. */
    public static void doUrsGetRequest(String url, String appId, String appKey,
                                       Map<String, String> params, ResponseCallBack callBack,
                                       RequestConfig config) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        builder.appendQueryParameter("appId", appId);
        builder.appendQueryParameter("appKey", appKey);
        request(null, null, builder.build().toString(), callBack, config);
    }

    /**
     * GET over the mobile data network when one is up (the gateway recognises the number only
     * there), else over the default network. A null config takes the default timeouts.
     */
    public static void doGetRequestByMobileNet(Context context, String url, ResponseCallBack callBack,
                                               RequestConfig config) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no cellular network, findMobileNetwork returns null and the request goes
        // over the default network.
        request(cm, findMobileNetwork(cm), url, callBack, config == null ? DEFAULT_CONFIG : config);
    }

    /** Turns Wi-Fi back on. */
    public static void connectWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // A null manager leaves Wi-Fi as it is.
            wifiManager.setWifiEnabled(true);
        }
    }

    private static Network findMobileNetwork(ConnectivityManager cm) {
        if (cm == null) {
            return null;
        }
        // Takes the first network with a cellular transport; networks without capabilities are
        // skipped.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return network;
            }
        }
        return null;
    }

    /**
     * With a network, the process is bound to it while the request runs (one such request at a
     * time), so the connection and its name look-up go over that network.
     */
    private static void request(final ConnectivityManager cm, final Network network, final String url,
                                final ResponseCallBack callBack, final RequestConfig config) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-null network only comes from findMobileNetwork, which returns null without
                // a manager, so cm is set whenever binding happens.
                if (network == null) {
                    get(url, callBack, config);
                    return;
                }
                // Binding is process-wide, so the lock keeps two bound requests from swapping each
                // other's network mid-request.
                synchronized (HttpUtil.class) {
                    Network previous = cm.getBoundNetworkForProcess();
                    cm.bindProcessToNetwork(network);
                    try {
                        get(url, callBack, config);
                    } finally {
                        // The earlier binding, possibly null for none, is restored even when get
                        // throws.
                        cm.bindProcessToNetwork(previous);
                    }
                }
            }
        }, "QuickPass-http");
        // A daemon thread does not keep the process alive while waiting for a slow server.
        thread.setDaemon(true);
        thread.start();
    }

    private static void get(String url, ResponseCallBack callBack, RequestConfig config) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(config.connectTimeoutMillis);
            connection.setReadTimeout(config.readTimeoutMillis);
            int status = connection.getResponseCode();
            // Only 200 counts as success; a 204 or a redirect left unfollowed is reported with its
            // code.
            if (status == HttpURLConnection.HTTP_OK) {
                // Even an empty 200 body is the non-null "", so it still reaches onSuccess.
                answer(callBack, read(connection.getInputStream()), 0, null);
            } else {
                answer(callBack, null, status, connection.getResponseMessage());
            }
        } catch (IOException e) {
            // Connection, timeout and read failures all arrive as code -1, with the exception text
            // as message.
            answer(callBack, null, -1, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every outcome, including a failed open, where connection may still be
                // null.
                connection.disconnect();
            }
        }
    }

    private static void answer(final ResponseCallBack callBack, final String body, final int code,
                               final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null body is what marks an error, so get passes null with every error code.
                if (body != null) {
                    callBack.onSuccess(body);
                } else {
                    callBack.onError(code, msg);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until end of stream, then decodes everything as UTF-8, so
            // a multi-byte character split across chunks still decodes whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
