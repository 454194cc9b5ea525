/*
 * Stand-in for the support library's FragmentManager under its ProGuard-renamed name, which no
 * registry serves: it wraps the framework's android.app.FragmentManager.
 */
package android.support.v4.a;

import android.app.FragmentManager;

public class n {
    final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public s a() {
        return new s(manager.beginTransaction());
    }

    public i a(String tag) {
        return (i) manager.findFragmentByTag(tag);
    }
}
