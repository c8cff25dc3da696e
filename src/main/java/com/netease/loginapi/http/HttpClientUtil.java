/*
 * Sends blocking GET and POST requests through HttpURLConnection and returns the response body as
 * text. Every public call goes through openConnection, which sets shared headers and timeouts, and
 * for https URLs also a host check and a TLS context whose trust manager delegates to the platform
 * defaults. It then goes through readResponse, which stores the response headers in a static field
 * that getHeader reads later. I/O and TLS setup failures are logged and give a null result, while
 * a non-200 status is thrown as HttpStatusException with the error body. Because the header field
 * is shared, getHeader reflects whichever request last reached readResponse.
 */
package com.netease.loginapi.http;

import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.NELog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Deprecated
public class HttpClientUtil {

    private static final String TAG = "HttpClientUtil";
    
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;
    private static final int BUFFER_SIZE = 8192;
    
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    
    /**
     * Replaced on every readResponse call, including non-200 ones, before the status is checked.
     */
    private static Map<String, List<String>> responseHeaders;
    

    public static String get(String url) throws HttpStatusException {
        HttpURLConnection conn = null;

        try {
            conn = openConnection(url, METHOD_GET);

            // A HttpStatusException from readResponse reaches the caller only after the finally
            // block has disconnected.
            return readResponse(conn);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
                NELog.d(TAG, "get disconnect");
            }
        }

        return null;
    }

    public static String getWithMeta(String url, String meta) throws HttpStatusException {
        HttpURLConnection conn = null;

        try {
            conn = openConnection(url, METHOD_GET);

            // Set after openConnection but before readResponse, because request properties can no
            // longer be changed once the response code has been requested.
            conn.setRequestProperty("yd-meta", meta);
            return readResponse(conn);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
                NELog.d(TAG, "sso disconnect");
            }
        }

        return null;
    }

    public static String post(String url, boolean isJson) throws HttpStatusException {
        HttpURLConnection conn = null;
        DataOutputStream os = null;

        try {
            String[] result = url.split("\\?");
            String content = null;

            if (result.length > 1) {
                content = result[1];
            }

            conn = openConnection(result[0], METHOD_POST);

            // 没有参数时不写请求体，直接读取响应
            if (!TextUtils.isEmpty(content)) {
                if (isJson) {
                    // isJson only adds this header; without it, this method sets no Content-Type.
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                conn.setDoOutput(true);
                conn.setDoInput(true);

                os = new DataOutputStream(conn.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the body must already be
                // ASCII, such as a percent-encoded query.
                os.writeBytes(content);
                os.flush();
            }

            return readResponse(conn);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
                NELog.d(TAG, "post disconnect");
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }

        return null;
    }

    private static String readResponse(HttpURLConnection conn) throws HttpStatusException {
        StringBuilder buffer = new StringBuilder();

        BufferedReader reader = null;

        try {
            String msg;
            int responseCode = conn.getResponseCode();
            NELog.d(TAG, "response code: " + responseCode);

            responseHeaders = conn.getHeaderFields();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // getErrorStream can be null, for example when the server sent no body; the
                // exception then carries an empty message.
                InputStream stream =  conn.getErrorStream();
                if (stream != null) {
                    reader = new BufferedReader(new InputStreamReader(stream));
                    while ((msg = reader.readLine()) != null) {
                        // Error lines are joined with no separator, unlike the success body below.
                        buffer.append(msg);
                    }
                }
                throw new HttpStatusException(responseCode, buffer.toString());
            }

            InputStream stream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(stream));
            while ((msg = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing "\n": "abc\r\ndef" becomes
                // "abc\ndef\n".
                buffer.append(msg).append("\n");
            }
            return buffer.toString();
        } catch (IOException e) {
            // An IOException while connecting or reading is logged, and the method returns null.
            NELog.e(TAG, NELog.stackWriter(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    NELog.d(TAG, "buffer close");
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }

        return null;
    }
    
    public static String postForm(String url) throws HttpStatusException {
        return post(url, false);
    }

    private static HttpURLConnection openConnection(String url, String httpMethod) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL urlObject = new URL(url);

        HttpURLConnection conn;

        // The check is case-sensitive, so only a lowercase "https:" prefix gets the custom
        // verifier and socket factory.
        if (url.startsWith("https:")) {
            conn = (HttpsURLConnection) urlObject.openConnection();

            ((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Accepts only this one fixed hostname, and even then the platform's default
                    // verifier must also match the certificate.
                    return hostname.equals("auth.example")
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            // SSL
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom select the provider defaults; only the
            // trust manager is replaced.
            context.init(null, new TrustManager[]{new DefaultX509TrustManager()}, null);
            SSLSocketFactory socketFactory = context.getSocketFactory();
            ((HttpsURLConnection)conn).setSSLSocketFactory(socketFactory);
        } else {
            conn = (HttpURLConnection) urlObject.openConnection();
        }

        // API 8 以下关闭 keep-alive
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This sets a JVM-wide system property, so it affects every later connection in the
            // process, not only this one.
            System.setProperty("http.keepAlive", "false");
        }
        conn.setRequestProperty("yd-version", "2.2.3");
        conn.setRequestProperty("yd-version-code", String.valueOf(19032601));
        conn.setRequestMethod(httpMethod);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }
    
    public static String getHeader(String key) {
        if (responseHeaders != null) {
            List<String> headerList = responseHeaders.get(key);

            if (headerList != null && headerList.size() > 0) {
                // Only the first value of a multi-valued header is returned. The result is null if
                // no response has been read yet or the header is absent.
                return headerList.get(0);
            }
        }
        return null;
    }

    /**
     * After basic argument checks, the chain must pass every trust manager built from the system
     * KeyStore, and any failure is rethrown as CertificateException.
     */
    public static class DefaultX509TrustManager implements X509TrustManager {
        private DefaultX509TrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            if (x509Certificates == null)
                throw new IllegalArgumentException(
                        "checkServerTrusted: X509Certificate array is null"
                );

            if (x509Certificates.length <= 0)
                throw new IllegalArgumentException(
                        "checkServerTrusted: X509Certificate is empty"
                );

            if (authType == null)
                throw new CertificateException(
                        "checkServerTrusted: AuthType is not RSA"
                );

            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                // A null KeyStore makes the factory load the platform's default trusted CA
                // certificates.
                factory.init((KeyStore) null);

                for (TrustManager trustManager : factory.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(x509Certificates, authType);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

}
