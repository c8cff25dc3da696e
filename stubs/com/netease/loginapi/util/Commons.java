// Stand-in for the URS login SDK's utilities: resolves a host name with a time limit.
package com.netease.loginapi.util;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Commons {
    /** The host's IP address, or "" when it can't be resolved within timeoutMillis. */
    public static String getHostIP(final String host, long timeoutMillis) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<String> ip = executor.submit(() -> InetAddress.getByName(host).getHostAddress());
            return ip.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return "";
        } finally {
            executor.shutdownNow();
        }
    }
}
