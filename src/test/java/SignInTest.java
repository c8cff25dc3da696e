/*
 * Exercises the URS sign-in plug-in through its pigeon channels, named dev.flutter.pigeon.<api>,
 * with named arguments in a map. Every reply is an envelope holding either result or error. setUp
 * configures the product and both keys before each test. The tests read or seed URSdk's static
 * fields for the last code sent, the unlock number and the accounts, so a login from one call
 * stays in effect for the next.
 */
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import sns.auth.plugin.UrsAuthPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-in calls through the pigeon channels, as the Flutter app sends them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final FlutterHostExample host = new FlutterHostExample();

    @Before
    public void setUp() throws Exception {
        host.start();
        assertEquals(true, call("SnsBaseApi.setUpWithConfigBean", "product", "demo", "ursPubKey", "pub", "ursPriKey", "pri").get("success"));
    }

    @After
    public void detach() {
        // Each UrsAuthPlugin is detached with a null binding after every test.
        for (Object plugin : host.plugins) {
            if (plugin instanceof UrsAuthPlugin) {
                ((UrsAuthPlugin) plugin).onDetachedFromEngine(null);
            }
        }
    }

    private Map<?, ?> envelope(String api, Object... keysAndValues) throws Exception {
        HashMap<String, Object> args = new HashMap<>();
        // Arguments alternate key, value; an odd count would overrun the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The method is null, because the API name is the whole channel name.
        return (Map<?, ?>) host.call("dev.flutter.pigeon." + api, null, args);
    }

    private Map<?, ?> call(String api, Object... keysAndValues) throws Exception {
        Map<?, ?> envelope = envelope(api, keysAndValues);
        // Asserting on result first makes an error envelope fail with its own text.
        assertTrue(envelope.toString(), envelope.containsKey("result"));
        return (Map<?, ?>) envelope.get("result");
    }

    @Test
    public void setUpNeedsProductAndBothKeys() throws Exception {
        // One call leaves out the private key and the other sends an empty product; both get the
        // same refusal.
        Map<?, ?> missing = call("SnsBaseApi.setUpWithConfigBean", "product", "demo", "ursPubKey", "pub");
        Map<?, ?> empty = call("SnsBaseApi.setUpWithConfigBean", "product", "", "ursPubKey", "pub", "ursPriKey", "pri");
        for (Map<?, ?> result : new Map<?, ?>[]{missing, empty}) {
            assertEquals(false, result.get("success"));
            assertEquals("init info invalid", result.get("msg"));
        }
    }

    @Test
    public void smsSignInHoldsTheLoginUntilLogout() throws Exception {
        assertEquals(true, call("SnsAuthHostApi.acquireSmsCode", "district", "86", "phoneNumber", "13800000001").get("success"));
        // Prefixing x makes a code that can never equal the last one sent.
        Map<?, ?> wrong = call("SnsAuthHostApi.verifySmsCode", "district", "86", "phoneNumber", "13800000001", "code", "x" + URSdk.lastSmsCode);
        assertEquals(false, wrong.get("success"));
        assertEquals(false, call("SnsAuthHostApi.verifySmsCode", "district", "86", "phoneNumber", "13800000001", "code", "").get("success"));
        Map<?, ?> ok = call("SnsAuthHostApi.verifySmsCode", "district", "86", "phoneNumber", "13800000001", "code", URSdk.lastSmsCode);
        assertEquals(true, ok.get("success"));
        assertEquals("13800000001", ok.get("mobileYdAccount"));
        assertNotNull(ok.get("mobileSsn"));
        assertNotNull(ok.get("mobileToken"));
        // A successful login also hands back the SDK's init id and key as NEConfig holds them.
        assertEquals(NEConfig.getId(), ok.get("ursInitId"));
        assertEquals(NEConfig.getKey(), ok.get("ursInitKey"));
        assertEquals(true, call("SnsAuthHostApi.checkToken").get("success"));

        // Logout is read as an envelope because its result is null; a present result key with a
        // null value tells it apart from an error.
        Map<?, ?> logout = envelope("SnsAuthHostApi.logout");
        assertTrue(logout.containsKey("result"));
        assertNull(logout.get("result"));
        // With no login held, the SDK's runtime error reaches the request through the plug-in's handler.
        Map<?, ?> noLogin = call("SnsAuthHostApi.checkToken");
        assertEquals(false, noLogin.get("success"));
        // Error codes come back as strings.
        assertEquals(String.valueOf(URSdk.NO_LOGIN), noLogin.get("errorCode"));
        assertTrue((String) noLogin.get("errorDesc"), ((String) noLogin.get("errorDesc")).contains("Runtime Error"));
    }

    @Test
    public void otherDistrictsAndEmptyOrLockedNumbers() throws Exception {
        assertEquals(true, call("SnsAuthHostApi.acquireSmsCode", "district", "44", "phoneNumber", "2071234567").get("success"));
        Map<?, ?> ok = call("SnsAuthHostApi.verifySmsCode", "district", "44", "phoneNumber", "2071234567", "code", URSdk.lastSmsCode);
        // Outside district 86 the account is district-number; inside 86 it is the bare number.
        assertEquals("44-2071234567", ok.get("mobileYdAccount"));
        assertEquals(false, call("SnsAuthHostApi.acquireSmsCode", "district", "86", "phoneNumber", "").get("success"));

        // Three wrong codes lock 13800000002; after that, asking for a code fails and returns the
        // number and code that unlock it.
        for (int i = 0; i < 3; i++) {
            call("SnsAuthHostApi.verifySmsCode", "district", "86", "phoneNumber", "13800000002", "code", "wrong");
        }
        Map<?, ?> locked = call("SnsAuthHostApi.acquireSmsCode", "district", "86", "phoneNumber", "13800000002");
        assertEquals(false, locked.get("success"));
        assertEquals(URSdk.unlockNumber, locked.get("unlockNumber"));
        assertNotNull(locked.get("unlockCode"));
    }

    @Test
    public void mailLogin() throws Exception {
        URSdk.accounts.put("a@b.example", "secret");
        Map<?, ?> ok = call("SnsAuthHostApi.mailLogin", "account", "a@b.example", "password", "secret");
        assertEquals(true, ok.get("success"));
        assertEquals("a@b.example", ok.get("retAccount"));
        // The username is the part of the account before @.
        assertEquals("a", ok.get("username"));
        assertNotNull(ok.get("token"));
        assertEquals(NEConfig.getId(), ok.get("ursInitId"));
        assertEquals(NEConfig.getKey(), ok.get("ursInitKey"));
        assertEquals(true, call("SnsAuthHostApi.checkToken").get("success"));
        envelope("SnsAuthHostApi.logout");
        // After logout, the mail login no longer passes checkToken.
        assertEquals(false, call("SnsAuthHostApi.checkToken").get("success"));

        Map<?, ?> wrong = call("SnsAuthHostApi.mailLogin", "account", "a@b.example", "password", "guess");
        assertEquals(false, wrong.get("success"));
        assertEquals(String.valueOf(URSdk.WRONG_PASSWORD), wrong.get("errorCode"));
        Map<?, ?> empty = call("SnsAuthHostApi.mailLogin", "account", "", "password", "secret");
        assertEquals(false, empty.get("success"));
        // An empty account fails with an empty error code.
        assertEquals("", empty.get("errorCode"));

        // An Integer account makes the plug-in's cast fail, and the error envelope names the
        // exception class as its code.
        Map<?, ?> badType = (Map<?, ?>) envelope("SnsAuthHostApi.mailLogin", "account", 1).get("error");
        assertEquals("ClassCastException", badType.get("code"));
    }
}
