/*
 * Builds the URS service's request URLs from a shared, changeable host and a fixed path per
 * endpoint, and holds the timeouts for those requests.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import com.netease.nis.quick_pass_libary.utils.HttpUtil;

/**
 * The URS service's endpoints; each URL is the current {@link #host} followed by the endpoint's path.
 */
public enum UrsEndpoint {
    PRE_DATA("/quickpass/precheck"),
    REPORT("/quickpass/report");

    /** Scheme and authority of the URS service, without a trailing slash. */
    public static volatile String host = "https://urs.example";
    /** Timeouts of the requests to the URS service. */
    public static HttpUtil.RequestConfig requestConfig = new HttpUtil.RequestConfig(5000, 5000);

    private final String path;

    UrsEndpoint(String path) {
        this.path = path;
    }

    public String getUrl() {
        // host is read on every call, so changing it redirects every endpoint from the next call
        // on.
        return host + path;
    }
}
