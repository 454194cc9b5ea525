/*
 * Stand-in for the support library's DrawerLayout, which is served only inside an AAR that Maven
 * puts on no class path: a FrameLayout whose last child is the drawer, shown when open and gone
 * when closed. The listener hears each move.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0, STATE_SETTLING = 2;
    SimpleDrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(getChildCount() - 1).setVisibility(GONE);
    }

    /** Whether the drawer is open; there is one drawer, whatever the gravity. */
    public boolean isDrawerOpen(int gravity) {
        return getChildAt(getChildCount() - 1).getVisibility() == VISIBLE;
    }

    public void openDrawer(View drawer) {
        move(drawer, true);
    }

    public void closeDrawer(View drawer) {
        move(drawer, false);
    }

    void move(View drawer, boolean open) {
        if (listener != null) listener.onDrawerStateChanged(STATE_SETTLING);
        drawer.setVisibility(open ? VISIBLE : GONE);
        if (listener == null) return;
        listener.onDrawerSlide(drawer, open ? 1f : 0f);
        if (open) listener.onDrawerOpened(drawer);
        else listener.onDrawerClosed(drawer);
        listener.onDrawerStateChanged(STATE_IDLE);
    }

    public void setDrawerListener(SimpleDrawerListener listener) {
        this.listener = listener;
    }

    public abstract static class SimpleDrawerListener {
        public void onDrawerOpened(View drawerView) {
        }

        public void onDrawerClosed(View drawerView) {
        }

        public void onDrawerStateChanged(int newState) {
        }

        public void onDrawerSlide(View drawerView, float slideOffset) {
        }
    }
}
