/*
 * Stand-in for the support library's default ItemAnimator under its ProGuard-renamed name, which
 * no registry serves: the RecyclerView stand-in does not animate.
 */
package android.support.v7.widget;

public class ak extends RecyclerView.ItemAnimator {
}
