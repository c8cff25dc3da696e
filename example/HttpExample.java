// The example for com.netease.loginapi.http: under Robolectric, GETs (or POSTs, -Dmethod=post or
// postForm) the URL of -Durl with HttpClientUtil and prints the body or the status error, then
// refreshes -Dhost (default localhost) in DnsCache and prints getIp and getAvailableIps.
// Run: mvn -q test -Dtest=HttpExample -Durl=http://127.0.0.1:PORT/path [-Dmethod=post] [-Dhost=localhost]
import com.netease.loginapi.http.DnsCache;
import com.netease.loginapi.http.HttpClientUtil;
import com.netease.loginapi.http.HttpStatusException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs as a Robolectric test so the HTTP helpers can use Android classes; everything is driven by
 * system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExample {
    @Test
    public void run() {
        String url = System.getProperty("url");
        String method = System.getProperty("method", "get");
        // With no -Durl the HTTP part is skipped and only the DnsCache lookup runs.
        if (url != null) {
            try {
                // "post" and "postForm" pick those helpers; any other -Dmethod value falls through
                // to GET.
                String body = "post".equals(method) ? HttpClientUtil.post(url, true)
                        : "postForm".equals(method) ? HttpClientUtil.postForm(url) : HttpClientUtil.get(url);
                System.out.println(method + " " + url + " -> body: " + body);
            } catch (HttpStatusException e) {
                // A non-200 answer arrives as HttpStatusException and prints its code and body;
                // other failures end the test.
                System.out.println(method + " " + url + " -> status error " + e.getCode() + ": " + e.getBody());
            }
        }
        String host = System.getProperty("host", "localhost");
        // The host is refreshed first, so getIp reads what this refresh stored.
        DnsCache.refresh(host);
        System.out.println("DnsCache.getIp(" + host + ") -> " + DnsCache.getIp(host));
        System.out.println("DnsCache.getAvailableIps() -> " + DnsCache.getAvailableIps());
    }
}
