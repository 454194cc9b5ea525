/*
 * Stand-in for the support library's LinearLayoutManager, whose renamed copy no registry serves:
 * the RecyclerView stand-in always lays its items in one row; b(int) is setOrientation.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    int orientation;

    public LinearLayoutManager(Context context) {
    }

    public void b(int orientation) {
        this.orientation = orientation;
    }
}
