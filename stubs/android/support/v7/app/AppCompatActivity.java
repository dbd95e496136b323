// Stand-in for the support library's AppCompatActivity (appcompat-v7 is not served by any registry
// reachable here): the platform Activity, which is all the app's screens use of it.
package android.support.v7.app;

import android.app.Activity;

/**
 * This is a plain Activity. The support class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
