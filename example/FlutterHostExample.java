// The start: plays the Flutter app's part under Robolectric. It builds an activity that hands its
// activity and permission results to the plug-ins' binding, attaches the three plug-ins, sends the
// calls given in -Dcalls (a JSON array of {"channel", "method", "args"}; no "method" for a basic
// message channel) in order, and prints each reply. Run: mvn -q test -Dtest=FlutterHostExample -Dcalls='[...]'
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.filepicker.FilePickerPlugin;
import com.melrafen.sns.share.SnsSharePlugin;
import sns.auth.plugin.UrsAuthPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * run drives the rest: start builds the activity and plug-ins, then each call from -Dcalls goes
 * through call. call pumps the main looper and runs answer until a reply arrives, and describe
 * prints the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
    /** The host's activity: it hands its results to the plug-ins' binding, as Flutter's activity does. */
    public static class HostActivity extends Activity {
        /**
         * Set in start right after the activity is built; both result overrides dereference it, so
         * it must be set before any result arrives.
         */
        public ActivityPluginBinding binding;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // answer's receiveResult reaches here, and the binding passes the result on to every
            // plug-in listening for it.
            binding.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            binding.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shared by both sides: plug-ins register their channels on it through the engine binding, and
     * call sends through it.
     */
    public final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Holds the attached plug-ins in attach order, which keeps them reachable for the whole run.
     */
    public final List<Object> plugins = new ArrayList<>();
    public HostActivity activity;
    /** upload: the upload server stand-in (unless -DuploadServer=<address> names a running one) and the permission state (-Dpermission=granted|grant|deny). */
    public static server.UploadServer uploadServer;
    /**
     * "granted" grants the permission before any call; "grant" grants it when asked; "deny"
     * answers the request with a refusal.
     */
    public String uploadPermission = System.getProperty("permission", "grant");

    /** share: the host app's meta-data (key=value,...), the installed apps (package,...), and how they answer (ok, cancel or error:message). */
    public String shareMetaData = System.getProperty("meta", "");
    public String shareApps = System.getProperty("apps", "");
    /**
     * Formats: "ok", "cancel", or "error:<message>"; the text before the first colon picks the
     * outcome.
     */
    public String shareAnswer = System.getProperty("app", "ok");

    /** Builds the activity and attaches the plug-ins as the engine does. */
    public void start() {
        // upload: set-up
        String uploadAddress = System.getProperty("uploadServer");
        // Only without -DuploadServer is a local server used; being static, one already started in
        // this JVM is reused.
        if (uploadAddress == null) {
            try {
                uploadServer = uploadServer != null ? uploadServer : new server.UploadServer(0).start();
            } catch (java.io.IOException e) {
                // start declares no checked exceptions, so the failure to start the server is
                // wrapped.
                throw new RuntimeException(e);
            }
            uploadAddress = uploadServer.address();
        }
        // All three host fields point at the same server, told apart by path: for server address A
        // they become "A/dev/", "A/alt/" and "A/".
        app.filepicker.upload.UploadClient.devHost = uploadAddress + "/dev/";
        app.filepicker.upload.UploadClient.alternateHost = uploadAddress + "/alt/";
        app.filepicker.upload.UploadClient.defaultHost = uploadAddress + "/";
        if ("granted".equals(uploadPermission)) {
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        }
        // sign-in: set-up
        for (String account : System.getProperty("accounts", "").split(",")) {
            // Entries without a colon are skipped, including the single "" from the empty default.
            // The split is at the first colon, so "name:p:q" maps "name" to "p:q".
            if (account.contains(":")) {
                com.netease.loginapi.URSdk.accounts.put(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
            }
        }
        // share: set-up
        android.app.Application shareHost = org.robolectric.RuntimeEnvironment.getApplication();
        // Built from -Dmeta, splitting each entry at its first '=', so "k=v=w" stores k as "v=w";
        // entries without '=' are dropped.
        android.os.Bundle shareMeta = new android.os.Bundle();
        for (String entry : shareMetaData.split(",")) {
            if (entry.contains("=")) {
                shareMeta.putString(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
            }
        }
        // Replaces the meta-data on the package manager's own record of this app, so anything that
        // reads the app's meta-data later sees these values.
        shadowOf(shareHost.getPackageManager()).getInternalMutablePackageInfo(shareHost.getPackageName()).applicationInfo.metaData = shareMeta;
        for (String app : shareApps.split(",")) {
            // Skips the empty entry left by the default "", so no packages are added unless named.
            if (!app.isEmpty()) {
                shadowOf(shareHost.getPackageManager()).addPackage(app);
            }
        }
        // A device's shared storage has the app's folder, where the QQ share saves its image.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + shareHost.getPackageName()).mkdirs();
        // Each Robolectric test has a new application; the share manager's singleton would keep the last one.
        com.melrafen.sns.share.ShareManager.instance = null;
        // setup takes the activity through create, start and resume, so it can start activities
        // for a result.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Made before the plug-ins attach, so each registers its result listeners on this same
        // binding.
        activity.binding = new ActivityPluginBinding(activity);
        FlutterPlugin.FlutterPluginBinding engine = new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger);
        // Every plug-in is attached to the engine first and then to the activity; the casts mean
        // each one must implement both interfaces.
        for (Object plugin : new Object[]{new FilePickerPlugin(), new SnsSharePlugin(), new UrsAuthPlugin()}) {
            ((FlutterPlugin) plugin).onAttachedToEngine(engine);
            ((ActivityAware) plugin).onAttachedToActivity(activity.binding);
            plugins.add(plugin);
        }
    }

    /**
     * Sends one call as Flutter's codec delivers it and waits, bounded, for the reply, running the
     * main looper and answering as the user and the other apps would meanwhile. The reply is in
     * the channel's envelope; "no reply" when none came in time.
     */
    public Object call(String channel, String method, Object args) throws InterruptedException {
        // One-element arrays let the reply lambda write back; "no reply" stays if nothing comes.
        Object[] reply = {"no reply"};
        boolean[] done = {false};
        // Without a method this is a basic message channel and args go bare; otherwise they are
        // wrapped as a MethodCall.
        Object message = method == null ? args : new MethodCall(method, args);
        messenger.send(channel, message, r -> {
            reply[0] = r;
            done[0] = true;
        });
        // Waits up to 15000 ms. Each round runs what was posted to the main looper, answers
        // pending requests, then sleeps 10 ms unless the reply has come.
        for (long end = System.currentTimeMillis() + 15000; !done[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            answer();
            if (!done[0]) {
                Thread.sleep(10);
            }
        }
        // One last idle runs anything the plug-in posted along with its reply.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** Answers what a call asked of the user or of another app. */
    public void answer() {
        // upload: answer
        // The framework asks the user through a REQUEST_PERMISSIONS activity; its result reaches onRequestPermissionsResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).peekNextStartedActivityForResult();
        // Only peeks first, so a share intent at the head stays queued for the share loop below.
        if (asked != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
            String[] names = asked.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            // 0 is PackageManager.PERMISSION_GRANTED and -1 PERMISSION_DENIED; every requested
            // name gets the same answer.
            java.util.Arrays.fill(results, "deny".equals(uploadPermission) ? -1 : 0);
            // All entries are equal, so the first decides. Granting on the application keeps later
            // permission checks in agreement with the answer.
            if (results[0] == 0) {
                shadowOf(activity.getApplication()).grantPermissions(names);
            }
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        // share: answer
        for (org.robolectric.shadows.ShadowActivity.IntentForResult shared; (shared = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && Intent.ACTION_SEND.equals(shared.intent.getAction()); ) {
            // Taking it off the queue lets the loop move on, so several share intents started in
            // one round are all answered.
            shadowOf(activity).getNextStartedActivityForResult();
            // An explicit component gives its package; otherwise the package set with setPackage
            // is used.
            String app = shared.intent.getComponent() == null ? shared.intent.getPackage() : shared.intent.getComponent().getPackageName();
            java.util.TreeMap<String, Object> extras = new java.util.TreeMap<>();
            for (String key : shared.intent.getExtras().keySet()) {
                Object value = shared.intent.getExtras().get(key);
                // Extras are sorted by key for stable output; byte arrays print as their length,
                // for example "2048 bytes".
                extras.put(key, value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
            }
            System.out.println("share app " + (shared.intent.getComponent() == null ? app : shared.intent.getComponent().flattenToShortString()) + " (request " + shared.requestCode + "): " + extras);
            // "error:boom" gives ["error", "boom"]; "ok" gives ["ok"], and then the message extra
            // is null.
            String[] outcome = shareAnswer.split(":", 2);
            Intent data = new Intent().putExtra("result", outcome[0]).putExtra("message", outcome.length > 1 ? outcome[1] : null);
            // The SDK apps (QQ, Weibo, Facebook) tell the outcome in the result's extras; plain share targets by the result code.
            boolean sdkApp = java.util.Arrays.asList("com.tencent.mobileqq", "com.sina.weibo", "com.facebook.katana").contains(app);
            // The three listed apps always return RESULT_OK and carry the outcome in extras. Any
            // other app returns RESULT_OK only for "ok", so "cancel" arrives as RESULT_CANCELED.
            shadowOf(activity).receiveResult(shared.intent, sdkApp || "ok".equals(outcome[0]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }

    /** Prints a method channel's envelope: [value] is success, [code, message, details] an error, null not implemented. */
    public static String describe(Object reply, boolean methodChannel) {
        // Basic-channel replies and timeouts print as they are, without unpacking an envelope.
        if (!methodChannel || "no reply".equals(reply)) {
            return String.valueOf(reply);
        }
        if (reply == null) {
            return "not implemented";
        }
        List<?> envelope = (List<?>) reply;
        // [42] prints "success: 42"; ["E", "bad", null] prints "error: E bad", the null details
        // left out.
        return envelope.size() == 1 ? "success: " + envelope.get(0)
                : "error: " + envelope.get(0) + " " + envelope.get(1) + (envelope.get(2) == null ? "" : " " + envelope.get(2));
    }

    /** JSON as Flutter's codec delivers it: maps as HashMap, numbers as Integer, true/false as Boolean. */
    public static Object decode(Object json) throws Exception {
        // Recurses, so nested objects and arrays become nested HashMaps and Lists.
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(decode(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through as
        // org.json parsed them.
        return json == JSONObject.NULL ? null : json;
    }

    @Test
    public void run() throws Exception {
        start();
        // With the default "[]" the loop runs no calls; start still attaches the plug-ins.
        JSONArray calls = new JSONArray(System.getProperty("calls", "[]"));
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            // No "method" key makes this a basic message channel call, and describe then prints
            // the reply raw.
            String method = call.has("method") ? call.getString("method") : null;
            // opt yields null for a missing "args", and decode passes null through.
            Object args = decode(call.opt("args"));
            // sign-in: arguments
            if (args instanceof HashMap && "{sms}".equals(((HashMap<?, ?>) args).get("code"))) {
                ((HashMap<String, Object>) args).put("code", com.netease.loginapi.URSdk.lastSmsCode);
            }
            // Calls run strictly in order; each waits for its reply or the timeout before the next
            // is sent.
            Object reply = call(call.getString("channel"), method, args);
            System.out.println(call.getString("channel") + (method == null ? "" : " " + method) + " -> " + describe(reply, method != null));
        }
    }
}
