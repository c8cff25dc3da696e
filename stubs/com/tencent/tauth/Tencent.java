// Stand-in for the Tencent QQ SDK's Tencent class: hands a share to the QQ app
// (com.tencent.mobileqq) with startActivityForResult, the share's params as extras (QQ under
// request code 10103, QZone under 10104), and reports the app's answer, read from the result's
// extras ("result": ok, cancel or error with "message"), to a listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** The listener given to shareToQQ; the QQ app's answer reaches it once. */
    private static IUiListener qqShareListener;

    private final String appId;
    private final String fileProviderAuthority;

    private Tencent(String appId, String fileProviderAuthority) {
        this.appId = appId;
        this.fileProviderAuthority = fileProviderAuthority;
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent(appId, fileProviderAuthority);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        qqShareListener = listener;
        start(activity, params, REQUEST_QQ_SHARE);
    }

    /** QZone's answer comes back through handleResultData, with the listener passed there. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, REQUEST_QZONE_SHARE);
    }

    /**
     * The listener is ignored here, as in publishToQzone, while the QQ SDK keeps it so that
     * onActivityResultData can report the QZone share to it.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, params, REQUEST_QZONE_SHARE);
    }

    private void start(Activity activity, Bundle params, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params);
        intent.putExtra("app_id", appId).putExtra("file_provider", fileProviderAuthority);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands a QQ share's result to the listener given here or, when null, to the one given to
     * shareToQQ; that one hears it once.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Only QQ's request code is taken here, while the QQ SDK's onActivityResultData also
        // handles REQUEST_QZONE_SHARE results.
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (listener == null) {
            listener = qqShareListener;
            qqShareListener = null;
        }
        if (listener == null) {
            return false;
        }
        if (data == null && resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        handleResultData(data, listener);
        return true;
    }

    /** Reads the QQ app's answer from its result and tells the listener. */
    public static void handleResultData(Intent data, IUiListener listener) {
        String result = data == null || !data.hasExtra("result") ? "ok" : data.getStringExtra("result");
        if ("ok".equals(result)) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("code", -1), data.getStringExtra("message"), data.getStringExtra("detail")));
        } else {
            listener.onCancel();
        }
    }
}
