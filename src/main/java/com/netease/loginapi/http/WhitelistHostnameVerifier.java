/*
 * Accepts a TLS peer named by a DnsCache IP when the certificate matches any host cached for that
 * IP, or outright if there is no default verifier. Otherwise, or if the cache lookup throws, the
 * default verifier checks the name itself, and a null default verifier accepts it.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HostnameVerifyStrategy;

import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 先判断DNS缓存中的IP，再使用默认的HostnameVerifier。
 */
public class WhitelistHostnameVerifier implements HostnameVerifyStrategy {

    @Override
    public boolean verify(HostnameVerifier defaultVerifier, String hostname, SSLSession session) {
        try {
            Collection<String> whitelist = DnsCache.getAvailableIps();

            if (whitelist.contains(hostname)) {
                if (defaultVerifier == null) {
                    return true;
                }
                for (String host : DnsCache.getHosts(hostname)) {
                    if (defaultVerifier.verify(host, session)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 失败时交给默认的HostnameVerifier
        }
        return defaultVerifier == null || defaultVerifier.verify(hostname, session);
    }

}
