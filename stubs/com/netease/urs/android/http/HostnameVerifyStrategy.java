// Stand-in for the URS login SDK's host-name check hook: decides a host name, given the default verifier.
package com.netease.urs.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public interface HostnameVerifyStrategy {
    boolean verify(HostnameVerifier defaultVerifier, String hostname, SSLSession session);
}
