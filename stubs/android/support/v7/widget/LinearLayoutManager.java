/*
 * Stand-in for the support library's LinearLayoutManager, which is served only inside an AAR that
 * Maven puts on no class path: the RecyclerView stand-in always lays its items in one row.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    int orientation;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
