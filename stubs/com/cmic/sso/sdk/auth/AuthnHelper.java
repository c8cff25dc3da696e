// Stand-in for China Mobile's operator sign-in SDK (AuthnHelper): getToken issues a new one-tap
// token for the app id and key it is given and answers, asynchronously on the main thread,
// {"resultCode": "103000", "token": "CMCC-<random>"}; without an app id or key it answers
// {"resultCode": "102203", "resultDesc": ...} and no token.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class AuthnHelper {
    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void getToken(final String appId, final String appKey, final TokenListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                        result.put("resultCode", "102203");
                        result.put("resultDesc", "appId or appKey is empty");
                    } else {
                        result.put("resultCode", "103000");
                        // The token is made locally from a random UUID, with no request to the
                        // operator as the operator's SDK makes.
                        result.put("token", "CMCC-" + UUID.randomUUID());
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onGetTokenComplete(result);
            }
        });
    }
}
