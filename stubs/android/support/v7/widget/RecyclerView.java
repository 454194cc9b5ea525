/*
 * Stand-in for the support library's RecyclerView, which is served only inside an AAR that Maven
 * puts on no class path and that needs resources of its own: a plain scrolling row that shows
 * every item of its Adapter; notifyDataSetChanged rebinds them.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class RecyclerView extends HorizontalScrollView {
    final LinearLayout row;
    Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /**
     * Ignores the layout manager; the real RecyclerView lays out and scrolls its items through it,
     * while here items always sit in one horizontal row.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.views.add(this);
        bind();
    }

    @SuppressWarnings("unchecked")
    void bind() {
        int count = adapter.getItemCount();
        for (int position = 0; position < count; position++) {
            ViewHolder holder;
            if (position < row.getChildCount()) {
                holder = (ViewHolder) row.getChildAt(position).getTag();
            } else {
                // Always passes view type 0, where the real RecyclerView passes
                // getItemViewType(position).
                holder = adapter.onCreateViewHolder(row, 0);
                holder.itemView.setTag(holder);
                row.addView(holder.itemView);
            }
            adapter.onBindViewHolder(holder, position);
        }
        if (row.getChildCount() > count) row.removeViews(count, row.getChildCount() - count);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final java.util.List<RecyclerView> views = new java.util.ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) view.bind();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
