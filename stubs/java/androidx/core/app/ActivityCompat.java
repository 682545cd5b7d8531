/*
 * Stand-in for androidx.core.app.ActivityCompat (AndroidX is not served from Maven Central).
 * Only the members the app calls; each hands on to the platform's own Activity method.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Needs API 23 here; the library's version also answers on older platforms.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
