/*
 * Stand-in for the support library's DrawerLayout under its ProGuard-renamed name, which no
 * registry serves: a FrameLayout whose last child is the drawer, shown when open and gone when
 * closed. The listener hears each move.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class e extends FrameLayout {
    f listener;

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(getChildCount() - 1).setVisibility(GONE);
    }

    /** Whether the drawer is open; there is one drawer, whatever the gravity. */
    public boolean e(int gravity) {
        return getChildAt(getChildCount() - 1).getVisibility() == VISIBLE;
    }

    public void h(View drawer) {
        move(drawer, true);
    }

    public void i(View drawer) {
        move(drawer, false);
    }

    void move(View drawer, boolean open) {
        if (listener != null) listener.a(2);
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener == null) return;
        listener.a(drawer, open ? 1f : 0f);
        if (open) listener.a(drawer);
        else listener.b(drawer);
        listener.a(0);
    }

    public void setDrawerListener(f listener) {
        this.listener = listener;
    }

    public abstract static class f {
        public void a(View drawerView) {
        }

        public void b(View drawerView) {
        }

        public void a(int newState) {
        }

        public void a(View drawerView, float slideOffset) {
        }
    }
}
