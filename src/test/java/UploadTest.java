/*
 * Tests uploadFile on the melrafen_filepicker channel against FlutterHostExample's upload server,
 * which stores the bytes and serves them back at the URL the reply carries. Each host is started
 * with an uploadPermission mode that decides whether storage permission is already held, or is
 * asked for and then denied or granted. Replies are lists: a success carries the URL first, a
 * failure an error code, a message and null.
 */
import android.os.Looper;

import app.filepicker.upload.UploadCallback;
import app.filepicker.upload.UploadClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// uploadFile on melrafen_filepicker, through the host example's channels.
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    static final String CH = "melrafen_filepicker";

    static FlutterHostExample host(String permission) {
        FlutterHostExample host = new FlutterHostExample();
        // "granted" means the permission is already held, so no request is made; "deny" and
        // "grant" answer the request the upload makes.
        host.uploadPermission = permission;
        host.start();
        return host;
    }

    static Map<String, Object> args(String filePath, String token, String project, Integer type) {
        Map<String, Object> args = new HashMap<>();
        args.put("filePath", filePath);
        args.put("token", token);
        args.put("project", project);
        // A null type is put as a null entry, which the tests use for the default host path.
        args.put("type", type);
        return args;
    }

    static String file(byte[] bytes) throws Exception {
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    @Test
    public void grantedUploadAnswersUrlOfStoredBytesOnTheTypesHost() throws Exception {
        FlutterHostExample host = host("granted");
        // 10,000 seeded random bytes, so the round trip compares real content.
        byte[] bytes = new byte[10000];
        new java.util.Random(1).nextBytes(bytes);
        String path = file(bytes);
        String base = FlutterHostExample.uploadServer.address();
        String url = (String) ((List<?>) host.call(CH, "uploadFile", args(path, "tok", "proj", null))).get(0);
        // With no type, the URL is base/proj/file/ followed by digits.
        assertTrue(url, url.matches(base + "/proj/file/\\d+"));
        assertArrayEquals(bytes, new URL(url).openStream().readAllBytes());
        // The permission was granted beforehand, so none is requested.
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
        // Type 0 goes under /dev/, type 2 under /alt/, and type 1 gives the same path as no type.
        String[][] hosts = {{"0", "/dev/proj/"}, {"2", "/alt/proj/"}, {"1", "/proj/"}};
        for (String[] h : hosts) {
            List<?> reply = (List<?>) host.call(CH, "uploadFile", args(path, "tok", "proj", Integer.valueOf(h[0])));
            assertTrue(reply.toString(), ((String) reply.get(0)).startsWith(base + h[1] + "file/"));
        }
    }

    @Test
    public void missingPermissionIsRequestedAndDenyStopsOrGrantResumes() throws Exception {
        String path = file("hello".getBytes());
        FlutterHostExample denied = host("deny");
        List<Object> replies = new ArrayList<>();
        // Sent without waiting, because the reply comes only after the host answers the permission
        // request.
        denied.messenger.send(CH, new io.flutter.plugin.common.MethodCall("uploadFile", args(path, "tok", "proj", null)), replies::add);
        // A fixed 20 rounds of idling, answering and a 20 ms sleep, about 400 ms, give the denial
        // time to produce its reply.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            denied.answer();
            Thread.sleep(20);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(denied.activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, request.requestedPermissions);
        // Denial ends the call with exactly one error reply and no upload.
        assertEquals(Arrays.asList(Arrays.asList("-1", "permission denied", null)), replies);

        FlutterHostExample host = host("grant");
        String url = (String) ((List<?>) host.call(CH, "uploadFile", args(path, "tok", "proj", null))).get(0);
        // Here the permission was asked for and granted, and the upload went on.
        assertNotNull(shadowOf(host.activity).getLastRequestedPermission());
        assertEquals("hello", new String(new URL(url).openStream().readAllBytes()));
    }

    @Test
    public void badArgumentsServerFailuresAndUnknownMethodsAnswerErrors() throws Exception {
        FlutterHostExample host = host("granted");
        String path = file("x".getBytes());
        // The messages must match exactly, including the trailing space after read.
        Object[][] cases = {
                {args("", "tok", "proj", null), "filePath is null"},
                {args(path + ".none", "tok", "proj", null), "file not exist or can't read "},
                {args(path, "", "proj", null), "token is null"},
                {args(path, "tok", "", null), "project is null"}};
        for (Object[] c : cases) {
            assertEquals(Arrays.asList("-1", c[1], null), host.call(CH, "uploadFile", c[0]));
        }
        // An unknown method gets a null reply.
        assertNull(host.call(CH, "nope", null));

        // A server that answers 503 for project "down" and a 200 without "url" otherwise.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // Length 2 is the size of the "{}" body written next.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/down/") ? 503 : 200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        try {
            // Pointing defaultHost at this server sends uploads with no type to it.
            UploadClient.defaultHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // A non-2xx status is answered as its number in text.
            assertEquals("503", ((List<?>) host.call(CH, "uploadFile", args(path, "tok", "down", null))).get(0));
            // A 200 whose body has no url still fails, as -1.
            assertEquals("-1", ((List<?>) host.call(CH, "uploadFile", args(path, "tok", "up", null))).get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadStreamReportsCumulativeProgressBeforeSuccess() throws Exception {
        host("granted");
        List<String> events = new ArrayList<>();
        // Called directly, not through the channel; progress and results come back through the
        // callback.
        new UploadClient("proj", false, false).uploadStream(RuntimeEnvironment.getApplication(), "tok",
                new ByteArrayInputStream(new byte[10000]), 10000, new UploadCallback() {
                    public void onProgress(long current, long total) {
                        events.add(current + "/" + total);
                    }

                    public void onError(int code, String errMsg) {
                        events.add("error " + code);
                    }

                    public void onSuccess(int code, String fileUrl) {
                        events.add("success " + code);
                    }
                });
        // Up to 500 rounds of 10 ms, about five seconds, until success shows up among the events.
        for (int i = 0; i < 500 && !events.toString().contains("success"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Progress is cumulative in 4096-byte steps: 4096, 8192, then the last 1808 bytes reach
        // 10000, and only then comes success 200.
        assertEquals(Arrays.asList("4096/10000", "8192/10000", "10000/10000", "success 200"), events);
    }
}
