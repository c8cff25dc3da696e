/*
 * Receives a share's outcome per platform: cancelled, succeeded, or failed with a message.
 */
package app.share.callback;

import com.melrafen.sns.share.Platform;

public interface ShareCallback {
    void onCancel(Platform platform);

    void onSuccess(Platform platform);

    void onFailure(Platform platform, String msg);
}
