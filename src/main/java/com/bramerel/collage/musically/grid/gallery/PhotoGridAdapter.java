/*
 * Fills a GridView with album tiles, where each tile shows either a path and photo count or a
 * selection badge, plus a thumbnail. getView binds a recycled row through its ViewHolder and then
 * calls displayPhoto. displayPhoto asks cancelPotentialWork whether a new LoadImageTask is needed.
 * The ImageView gets an AsyncDrawable that shows the shared placeholder and points weakly back at
 * its task, which is how a view finds the load bound to it. When a task finishes, its bitmap is
 * set only if the view's drawable still points to that same task.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.b.BitmapLoadTask;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    private static final String TAG = "PhotoGridAdapter";

    /**
     * Read from resources in the constructor; getView falls back to "%d" if it is null, so a count
     * of 12 then shows as "12".
     */
    String photoCountLabel = null;
    /**
     * The constructor keeps the caller's list itself, not a copy, so getCount, getItem and getView
     * read whatever it holds when they are called.
     */
    List<ImageSource> items;
    LayoutInflater inflater;
    GridView gridView;
    Context context;
    /**
     * Decoded once in the constructor and shared by every AsyncDrawable as the image shown while a
     * load runs.
     */
    Bitmap placeholder;

    public PhotoGridAdapter(Context context, List<ImageSource> items, GridView gridView) {
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;

        Resources res = context.getResources();
        placeholder = BitmapFactory.decodeResource(res, R.drawable.empty_photo);

        this.context = context;

        photoCountLabel = context.getString(R.string.gallery_photos);
    }

    // Cancels a running load on the view unless it is already loading the same id
    public static boolean cancelPotentialWork(long id, ImageView imageview) {
        // Returns true when a new load should start. A task that is loading or about to load the
        // same id is kept.
        LoadImageTask task = getLoadImageTask(imageview);
        if (task == null) {
            return true;
        } else {
            long loadingId = task.loadingId;
            if (loadingId != id) {
                // A different id means the view has been rebound to another position, so the old
                // load is cancelled and true falls through to start a new one.
                task.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null view, for a view showing any other drawable, or when the weak task
     * reference has been cleared.
     */
    private static LoadImageTask getLoadImageTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * The AsyncDrawable is installed before execute, so a later call for the same view already
     * finds this task through getLoadImageTask.
     */
    public void displayPhoto(long id, ImageView imageView, ImageSource item) {

        if (cancelPotentialWork(id, imageView)) {
            LoadImageTask task = new LoadImageTask(imageView, item);
            task.loadingId = id;

            imageView.setImageDrawable(new AsyncDrawable(context.getResources(), placeholder, task));
            task.execute(id);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and getView passes it to displayPhoto. A view rebound to
        // position 5 while still loading position 5 therefore keeps its task.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, null);
            holder = new ViewHolder();
            holder.pathView = (TextView) convertView
                    .findViewById(R.id.textView_path);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.textViewCount);
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.imageView);

            holder.container = convertView
                    .findViewById(R.id.grid_item_text_container);
            holder.selectedCountView = (TextView) convertView
                    .findViewById(R.id.textViewSelectedItemCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = items.get(position).getPath();

        // An item with no path hides the text block and shows only the selected count badge when
        // selectedCount is above zero. INVISIBLE keeps the badge's space in the layout.
        if (path == null || path.length() == 0) {
            if (holder.container.getVisibility() == View.VISIBLE){
                holder.container.setVisibility(View.GONE);
            }
            if (items.get(position).selectedCount > 0) {
                holder.selectedCountView.setText("" + items.get(position).selectedCount);
                if (holder.selectedCountView.getVisibility() == View.INVISIBLE) {
                    holder.selectedCountView.setVisibility(View.VISIBLE);
                }
            } else if (holder.selectedCountView.getVisibility() == View.VISIBLE) {
                holder.selectedCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            // In this branch the text block is shown with the path and the formatted photo count,
            // and the selection badge is hidden.
            if (holder.container.getVisibility() == View.GONE) {
                holder.container.setVisibility(View.VISIBLE);
            }
            holder.pathView.setText(items.get(position).getPath());
            if (photoCountLabel == null) {
                photoCountLabel = "%d";
            }
            holder.countView.setText(String.format(photoCountLabel,
                    items.get(position).photoCount));
            if(holder.selectedCountView.getVisibility() == View.VISIBLE){
                holder.selectedCountView.setVisibility(View.INVISIBLE);
            }

        }

        // Runs for both kinds of item, so every bound row requests its thumbnail.
        displayPhoto(position, holder.thumbnail, items.get(position));

        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView pathView;
        TextView countView;
        TextView selectedCountView;
        View container;
    }

    /**
     * Loads one item's bitmap for one ImageView; the view is held weakly so a pending task does
     * not keep a discarded row alive.
     */
    class LoadImageTask extends BitmapLoadTask<Long, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;
        private ImageSource item;
        private long loadingId = 0;

        public LoadImageTask(ImageView imageview, ImageSource item) {
            this.imageViewRef = new WeakReference<ImageView>(imageview);
            this.item = item;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // displayPhoto set the same id before execute, so a rebind of this id keeps the task.
            loadingId = params[0];

            return item.loadBitmap();
        }

        /**
         * The result is dropped when the task reports cancellation, the bitmap is null or
         * recycled, the view is gone, or the view's drawable now belongs to another task. A late
         * result thus never lands in a row rebound to a different position.
         */
        @Override
        protected void onPostExecute(Bitmap value) {
            Bitmap bitmap = value;

            if (isTaskCancelled()) {
                bitmap = null;
            }

            if (imageViewRef != null && bitmap != null) {
                if (!bitmap.isRecycled()) {
                    final ImageView imageView = imageViewRef.get();
                    final LoadImageTask bitmapWorkerTask = getLoadImageTask(imageView);
                    if (this == bitmapWorkerTask && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * The task reference is weak, so getTask returns null once nothing else holds the task.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<LoadImageTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<LoadImageTask>(task);
        }

        public LoadImageTask getTask() {
            return taskRef.get();
        }
    }
}
