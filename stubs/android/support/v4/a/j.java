/*
 * Stand-in for the support library's FragmentActivity under its ProGuard-renamed name, which no
 * registry serves: it hands on to the framework's android.app.Activity.
 */
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {

    public n f() {
        return new n(getFragmentManager());
    }
}
