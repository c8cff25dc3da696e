// Stand-in for the Facebook SDK's CallbackManager: it routes an activity result to the callback
// registered for its request code and reads the Facebook app's answer from it (extra "result":
// ok, cancel or error with "message"; without it, RESULT_OK is success and anything else cancel).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
        callbacks.put(requestCode, callback);
    }

    /** True when the result belonged to a registered request. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        String result = data != null && data.hasExtra("result") ? data.getStringExtra("result")
                : resultCode == Activity.RESULT_OK ? "ok" : "cancel";
        if ("ok".equals(result)) {
            callback.onSuccess(new Sharer.Result());
        } else if ("error".equals(result)) {
            callback.onError(new FacebookException(data.getStringExtra("message")));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
