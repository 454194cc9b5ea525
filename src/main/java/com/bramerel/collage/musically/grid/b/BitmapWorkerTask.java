package com.bramerel.collage.musically.grid.b;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.gallery.ImageSource;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.lang.ref.WeakReference;

/**
 * Loads one bitmap off the UI thread for an ImageView. The view is held weakly so a pending task
 * does not keep a discarded view alive.
 */
public class BitmapWorkerTask extends BitmapLoadTask<Long, Void, Bitmap > {
    private final WeakReference<ImageView> imageViewRef;
    private ImageSource source;
    private boolean useThumbnail;
    private long bitmapId = 0;
    private int sampleSize;
    private Context context;

    public BitmapWorkerTask(Context context, ImageView imageView,
                            ImageSource source, boolean useThumbnail, int sampleSize) {
        imageViewRef = new WeakReference<>(imageView);
        this.source = source;
        this.useThumbnail = useThumbnail;
        this.context = context;
        this.sampleSize = sampleSize;
    }

    /**
     * Finds the task through the view's current WorkerDrawable. Returns null when there is no
     * view, the drawable is of another type, or the task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof WorkerDrawable) {
                final WorkerDrawable workerDrawable = (WorkerDrawable)drawable;
                return workerDrawable.getWorkerTask();
            }
        }
        return null;
    }

    /**
     * Checks whether a task is already loading a bitmap into the passed
     * ImageView and cancels it if it loads a different bitmap.
     *
     * Returns false when the passed bitmap id is already being loaded into
     * the ImageView, and true otherwise (when the previous task was
     * cancelled or the ImageView had no task).
     */
    public static boolean cancelPotentialWork(long newBitmapId, ImageView imageView) {
        final BitmapWorkerTask workerTask = getBitmapWorkerTask(imageView);

        if (workerTask == null) {
            return true;
        }

        final long bitmapId = workerTask.bitmapId;
        // An id of 0 means the task has not reached doInBackground yet, so it cannot be matched
        // and is cancelled.
        if (bitmapId == 0 || bitmapId != newBitmapId) {
            workerTask.cancel(true);
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected Bitmap doInBackground(Long... bitmapIds) {
        // Only the first id is used. It is stored here, so cancelPotentialWork sees 0 until the
        // task starts running.
        bitmapId = bitmapIds[0];
        Bitmap bitmap = null;
        try {
            // The thumbnail is used only when it was requested and the source has a thumbnail
            // path. Otherwise the full bitmap is loaded.
            if (useThumbnail && source.getThumbnailPath() != null) {
                bitmap = source.loadThumbnail(sampleSize);
            } else {
                bitmap = source.loadBitmap();
            }
        } catch (OutOfMemoryError | Exception e) {
            // do nothing, bitmap stays null
        } finally {
            // Returning from finally means every failure, including OutOfMemoryError, ends as a
            // null result instead of propagating.
            return bitmap;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // show error if the loading bitmap fails
        if (null == bitmap) {
            Toast.makeText(context, context.getString(R.string.exception_load_bitmap),
                    Toast.LENGTH_SHORT).show();
        }
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            final ImageView imageView = imageViewRef.get();
            final BitmapWorkerTask workerTask = getBitmapWorkerTask(imageView);

            // The bitmap is set only if the view's drawable still points to this task. A view that
            // has been rebound to a newer task is left alone.
            if (this == workerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);

            }
        }
    }

    /**
     * A Drawable that keeps a weak reference to the task loading its bitmap.
     */
    public static class WorkerDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder drawable does not keep a finished or abandoned task alive.
         */
        private final WeakReference<BitmapWorkerTask> workerTaskRef;

        public WorkerDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask workerTask) {
            super(res, bitmap);
            workerTaskRef = new WeakReference<BitmapWorkerTask>(workerTask);
        }

        public BitmapWorkerTask getWorkerTask() {
            return workerTaskRef.get();
        }
    }
}
