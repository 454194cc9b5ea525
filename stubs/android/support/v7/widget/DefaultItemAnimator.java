/*
 * Stand-in for the support library's DefaultItemAnimator, which is served only inside an AAR that
 * Maven puts on no class path: the RecyclerView stand-in does not animate.
 */
package android.support.v7.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
