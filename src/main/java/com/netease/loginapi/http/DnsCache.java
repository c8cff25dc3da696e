/*
 * Keeps a process-wide map from hostname to its last resolved IP, where an entry counts only if
 * its IP is non-empty and was set within TTL_MINUTES on the elapsed-realtime clock. refresh
 * resolves new or stale hosts through Commons.getHostIP, passing 500L. getIp returns the cached IP
 * or falls back to DEFAULT_IP. getAvailableIps and getHosts expose the cached pairs in both
 * directions for hostname verification.
 */
package com.netease.loginapi.http;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.loginapi.util.Commons;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DnsCache {

    private static final String EMPTY = "";
    /**
     * 域名没有可用IP时返回的默认IP。
     */
    private static final String DEFAULT_IP = "203.0.113.10";

    /**
     * 60 seconds converts to 1 minute, so an entry stays fresh for at most 60000 ms after its IP
     * was set.
     */
    private static final long TTL_MINUTES = TimeUnit.SECONDS.toMinutes(60);

    private static ConcurrentHashMap<String, DnsEntry> cache = new ConcurrentHashMap<String, DnsEntry>();

    /**
     * @return 默认IP和所有未过期的域名IP
     */
    public static Collection<String> getAvailableIps() {
        Set<String> ips = new HashSet<String>(12);
        ips.add(DEFAULT_IP);

        for (DnsEntry entry : cache.values()) {
            if (entry.isFresh(TTL_MINUTES)) {
                ips.add(entry.ip);
            }
        }

        return ips;
    }

    /**
     * @return 使用该IP的域名；默认IP对应所有缓存中的域名
     */
    static Collection<String> getHosts(String ip) {
        Set<String> hosts = new HashSet<String>();
        // For DEFAULT_IP freshness is ignored, so every cached host is returned, including hosts
        // never resolved.
        boolean isDefault = DEFAULT_IP.equals(ip);

        for (DnsEntry entry : cache.values()) {
            if (isDefault || (entry.isFresh(TTL_MINUTES) && ip != null && ip.equals(entry.ip))) {
                hosts.add(entry.host);
            }
        }

        return hosts;
    }

    public static void refresh(String hostname) {
        DnsEntry entry = getOrCreateEntry(hostname);
        if (entry.isFresh(TTL_MINUTES)) {
            return;
        }

        entry.setIp(Commons.getHostIP(hostname, 500L));
    }

    public static String getIp(String hostname) {
        DnsEntry entry = getOrCreateEntry(hostname);
        if (entry.isFresh(TTL_MINUTES)) {
            return entry.ip;
        }
        return DEFAULT_IP;
    }

    private static DnsEntry getOrCreateEntry(String hostname) {
        // When two threads race, putIfAbsent keeps the first entry and get returns the winner. A
        // new entry starts with an empty IP, so it stays stale until refresh sets one.
        cache.putIfAbsent(hostname, new DnsEntry(hostname, EMPTY));
        return cache.get(hostname);
    }

    public static class DnsEntry {

        private String host;
        private String ip;
        private long timestamp;

        public DnsEntry(String host, String ip) {
            this.host = host;
            setIp(ip);
        }

        public void setIp(String ip) {
            this.ip = ip;
            // An empty IP keeps the old timestamp, and isFresh rejects empty IPs anyway.
            if (!TextUtils.isEmpty(ip)) {
                timestamp = SystemClock.elapsedRealtime();
            }
        }

        public boolean isFresh(long ttl) {
            return !TextUtils.isEmpty(ip) && SystemClock.elapsedRealtime() - timestamp <= TimeUnit.MINUTES.toMillis(ttl);
        }
    }

}
