// Stand-in for androidx.core's ContextCompat (served only as an AAR): hands the permission check on
// to the framework's Context.checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Uses Context.checkSelfPermission, added in API 23; androidx.core checks through
        // Context.checkPermission with the process's pid and uid, so it also works on older
        // releases.
        return context.checkSelfPermission(permission);
    }
}
