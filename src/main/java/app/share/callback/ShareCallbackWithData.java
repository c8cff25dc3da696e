/*
 * Share outcome listener like the plain variant, except that success also delivers a
 * string-to-string map.
 */
package app.share.callback;

import com.melrafen.sns.share.Platform;

import java.util.Map;

public interface ShareCallbackWithData {
    void onCancel(Platform platform);

    void onSuccess(Platform platform, Map<String,String> map);

    void onFailure(Platform platform, String msg);
}
