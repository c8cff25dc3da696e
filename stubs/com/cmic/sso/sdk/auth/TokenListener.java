// Stand-in for China Mobile's operator sign-in SDK: the listener that receives the SDK's answer to
// AuthnHelper.getToken.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
