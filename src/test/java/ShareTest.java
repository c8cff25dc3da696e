/*
 * Drives the share plug-in end to end over the melrafen_sns_share channel of FlutterHostExample,
 * whose shareAnswer plays the target app's reply. A share is sent through the messenger and then
 * pumped until its one reply arrives: each round idles the main looper and lets the host answer.
 * The host subclass copies the intent started for result into sent just before each answer, so the
 * tests can check which app and which extras a share reached. The cases pair answer ok with state
 * 1, an error with 2 and cancel with 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.melrafen.sns.share.SnsSharePlugin;
import com.melrafen.sns.share.util.ImageUtils;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The share plug-in through the host example: the platform apps get the content, and their answers come back as states. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final String CHANNEL = "melrafen_sns_share";
    /**
     * Package names of the target apps, comma-separated: handed to the host as shareApps, or
     * installed one by one into the package manager.
     */
    static final String APPS = "com.tencent.mobileqq,com.tencent.mm,com.sina.weibo,com.facebook.katana,com.twitter.android";
    /**
     * Intent of the last share, or null when that share started no activity.
     */
    Intent sent;
    String image;
    final FlutterHostExample host = new FlutterHostExample() {
        @Override
        public void answer() {
            // Read before super.answer() runs; when nothing was started, sent keeps its value,
            // which share() has reset to null.
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            if (next != null) {
                sent = next.intent;
            }
            super.answer();
        }
    };

    @Before
    public void setUp() throws Exception {
        File file = File.createTempFile("share", ".png");
        file.deleteOnExit();
        // A 4×3 black PNG is enough for the image cases; only its path and bytes are used.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", file);
        image = file.getPath();
        host.shareMetaData = "qq_app_id=1101,APP_PKGNAME=com.example.host,sinaweibo_app_id=2001,com.facebook.sdk.ApplicationId=3001";
    }

    /** Sends one share answered as given and returns its state; exactly one reply must come. */
    Object share(String platform, String params, String answer) throws Exception {
        host.shareAnswer = answer;
        sent = null;
        // 'IMG' in the params is replaced by the temp image's path; org.json accepts the unquoted
        // keys and single quotes of the cases.
        HashMap<String, Object> content = (HashMap<String, Object>) FlutterHostExample.decode(new JSONObject(params.replace("IMG", image)));
        // Cases that do not set isLinkCard send false.
        content.putIfAbsent("isLinkCard", false);
        HashMap<String, Object> args = new HashMap<>(Map.of("platform", platform, "params", content));
        List<Object> replies = new ArrayList<>();
        host.messenger.send(CHANNEL, new MethodCall("share", args), replies::add);
        // Up to 1000 rounds of idling, answering and a 10 ms sleep, roughly ten seconds, stopping
        // as soon as a reply lands.
        for (int i = 0; i < 1000 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            host.answer();
            Thread.sleep(10);
        }
        // One last idle flushes any late reply, so a second reply makes the size check fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(params, 1, replies.size());
        // The reply is a list whose first element is a map; only its state entry is returned.
        return ((Map<?, ?>) ((List<?>) replies.get(0)).get(0)).get("state");
    }

    @Test
    public void versionsAndInstalledClients() throws Exception {
        host.start();
        assertEquals(Arrays.asList(Collections.singletonMap("版本号", "1.0.0")), host.call(CHANNEL, "getVersion", null));
        assertEquals(Arrays.asList("Android " + Build.VERSION.RELEASE), host.call(CHANNEL, "getPlatformVersion", null));
        // In the first round no app is installed, so every platform 1 to 7 must answer false; the
        // round then installs all APPS, so the second round expects true.
        for (boolean installed : new boolean[]{false, true}) {
            // split("") gives one single-digit string per platform, "1" to "7".
            for (String platform : "1234567".split("")) {
                Object reply = host.call(CHANNEL, "isClientInstalled", new HashMap<>(Map.of("platform", platform)));
                assertEquals(platform, Arrays.asList(Collections.singletonMap("state", installed)), reply);
            }
            for (String app : APPS.split(",")) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(app);
            }
        }
        // The Weibo handler now exists without its SDK; a share's result must still get through.
        assertEquals(1, share("6", "{type:'3',url:'https://e.org/a'}", "ok"));
    }

    @Test
    public void sharesReachTheAppsAndTheirAnswersComeBack() throws Exception {
        // Port 0 lets the system pick a free loopback port; imageUrl is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] png = Files.readAllBytes(new File(image).toPath());
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String imageUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/img.png";
        String qq = "com.tencent.mobileqq", weibo = "com.sina.weibo", facebook = "com.facebook.katana", twitter = "com.twitter.android";
        String chat = "com.tencent.mm/.ui.tools.ShareImgUI", text = Intent.EXTRA_TEXT, stream = Intent.EXTRA_STREAM;
        // platform, params, the app's answer, state, the app, an extra it gets and (part of) its value
        String[][] cases = {
                {"2", "{type:'1',text:'hi'}", "ok", "1", qq, "summary", "hi"},
                {"2", "{type:'2',imagePath:'IMG'}", "cancel", "3", qq, "imageUrl", "socail_share_img_tmp.png"},
                {"2", "{type:'3',url:'https://e.org/a'}", "error:full", "2", qq, "targetUrl", "https://e.org/a"},
                {"6", "{type:'2',imagePath:'IMG'}", "ok", "1", qq, "imageLocalUrl", "socail_share_img_tmp.png"},
                {"6", "{type:'3',title:'T',url:'https://e.org/a'}", "cancel", "3", qq, "title", "T"},
                {"6", "{type:'5',title:'S',audio_url:'https://e.org/s.mp3'}", "error:full", "2", qq, "audio_url", "https://e.org/s.mp3"},
                {"1", "{type:'1',text:'hi'}", "ok", "1", weibo, "text", "hi"},
                {"1", "{type:'2',imagePath:'IMG'}", "cancel", "3", weibo, "image", "[B"},
                {"1", "{type:'3',text:'see ',url:'https://e.org/a'}", "error:full", "2", weibo, "text", "see https://e.org/a"},
                {"1", "{type:'3',url:'https://e.org/a',isLinkCard:true}", "ok", "1", weibo, "web_url", "https://e.org/a"},
                {"4", "{type:'3',url:'https://e.org/a'}", "ok", "1", facebook, "content_url", "https://e.org/a"},
                {"4", "{type:'2',imagePath:'IMG'}", "cancel", "3", facebook, "photo0", "[B"},
                {"4", "{type:'6',videoPath:'/v.mp4'}", "error:full", "2", facebook, "video_url", "file:///v.mp4"},
                {"7", "{type:'1',text:'hi'}", "ok", "1", chat, text, "hi"},
                {"3", "{type:'2',imagePath:'IMG'}", "cancel", "3", "com.tencent.mm/.ui.tools.ShareToTimeLineUI", stream, "weixin_share_img_tmp.jpg"},
                {"7", "{type:'3',text:'see',url:'https://e.org/a'}", "ok", "1", chat, text, "see https://e.org/a"},
                {"5", "{type:'1',text:'hi'}", "cancel", "3", twitter, text, "hi"},
                {"5", "{type:'3',url:'https://e.org/a'}", "error:full", "3", twitter, text, "https://e.org/a"},
                {"5", "{type:'2',image_url:'" + imageUrl + "'}", "ok", "1", twitter, stream, "twitter_share_img_tmp.jpg"},
        };
        // Twitter's error answer still gives state 3, unlike the 2 of the other apps.
        try {
            host.shareApps = APPS;
            host.start();
            for (String[] c : cases) {
                assertEquals(c[1], Integer.valueOf(c[3]), share(c[0], c[1], c[2]));
                // Explicit intents are compared as package/.Class, package-only ones by their
                // package.
                assertEquals(c[1], c[4], sent.getComponent() == null ? sent.getPackage() : sent.getComponent().flattenToShortString());
                // The extra is checked by a substring of its string form; "[B" is how a byte[]
                // prints, so those cases only check that the extra holds bytes.
                assertTrue(c[1], String.valueOf(sent.getExtras().get(c[5])).contains(c[6]));
            }
            // the last image was downloaded from image_url
            assertTrue(new File(((Uri) sent.getParcelableExtra(stream)).getPath()).length() > 0);
        } finally {
            // Stopped in finally so a failing case does not leave the server bound.
            server.stop(0);
        }
    }

    @Test
    public void sharesAfterAConfigChangeGoToTheNewActivity() throws Exception {
        host.shareApps = APPS;
        host.start();
        // Index 1 of the host's plugin list is the share plug-in here.
        SnsSharePlugin plugin = (SnsSharePlugin) host.plugins.get(1);
        plugin.onDetachedFromActivityForConfigChanges();
        // A fresh activity takes the place of the one recreated by the configuration change;
        // host.activity must point at it so that answer() peeks the new activity.
        host.activity = Robolectric.buildActivity(FlutterHostExample.HostActivity.class).setup().get();
        host.activity.binding = new ActivityPluginBinding(host.activity);
        plugin.onReattachedToActivityForConfigChanges(host.activity.binding);
        // Cancel coming back as 3 shows the intent was started from, and answered through, the
        // reattached activity.
        assertEquals(3, share("2", "{type:'1',text:'hi'}", "cancel"));
    }

    @Test
    public void imagesOfFiveMegabytesOrMoreAreSavedAgainSmaller() throws Exception {
        // 1700×1700 opaque random pixels barely compress, and the seeded Random keeps the image
        // the same on every run; the check below needs the result under 5 × 1024 × 1024 =
        // 5,242,880 bytes.
        int[] pixels = new int[1700 * 1700];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt();
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 1700, 1700, Bitmap.Config.ARGB_8888);
        File saved = ImageUtils.saveBitmap(noise, File.createTempFile("share", ".jpg").getPath());
        assertTrue(saved.length() + " bytes", saved.length() > 0 && saved.length() < 5 * 1024 * 1024);
    }

    @Test
    public void imageSharesWithoutImageAndUnsupportedTypesFail() throws Exception {
        host.shareApps = APPS;
        host.start();
        for (String platform : "1234567".split("")) {
            // An image share with no image fails as 2 and starts no app.
            assertEquals(platform, 2, share(platform, "{type:'2'}", "ok"));
            assertNull(sent);
        }
        // QZone leaves types it does not know unanswered.
        for (String platform : "14567".split("")) {
            // Type '9' is unknown; platforms 2 and 3 are not checked.
            assertEquals(platform, 2, share(platform, "{type:'9'}", "ok"));
        }
    }
}
