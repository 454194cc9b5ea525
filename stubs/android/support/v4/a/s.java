/*
 * Stand-in for the support library's FragmentTransaction under its ProGuard-renamed name, which
 * no registry serves: it wraps the framework's android.app.FragmentTransaction.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;

public class s {
    final FragmentTransaction transaction;

    public s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public s a(int containerId, i fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public s a(i fragment) {
        transaction.remove(fragment);
        return this;
    }

    public s b(i fragment) {
        transaction.hide(fragment);
        return this;
    }

    public s c(i fragment) {
        transaction.show(fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }

    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
