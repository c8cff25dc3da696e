/*
 * Checks whether an app package is installed and maps numeric code strings to Platform values.
 */
package com.melrafen.sns.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melrafen.sns.share.Platform;

public class PackageUtils {
    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // A NameNotFoundException means the package is absent, so the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static Platform parsePlatform(String value) {
        // Codes "1" to "7" map to platforms; any other string gives null, and a null value throws
        // NullPointerException from the string switch.
        switch (value) {
            case "1":
                return Platform.SINA_WB;
            case "2":
                return Platform.QZONE;
            case "3":
                return Platform.WEIXIN_CIRCLE;
            case "4":
                return Platform.FACEBOOK;
            case "5":
                return Platform.TWITTER;
            case "6":
                return Platform.QQ;
            case "7":
                return Platform.WEIXIN;
            default:
                return null;
        }
    }
}
