// Replacement for the support library's ContextCompat.checkSelfPermission (the served support-v4 r7
// lacks it): asks the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // This calls the API 23 method directly. The support library uses checkPermission, which
        // works on all levels.
        return context.checkSelfPermission(permission);
    }
}
