// Replacement for the support library's ActivityCompat permission calls (the served support-v4 r7
// has an ActivityCompat without them): hands them to the platform Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // This calls the API 23 method with no version check, unlike the support library.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
