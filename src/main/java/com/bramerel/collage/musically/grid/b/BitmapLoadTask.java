package com.bramerel.collage.musically.grid.b;

import android.os.AsyncTask;

/**
 * A task that loads a bitmap off the UI thread.
 */
public abstract class BitmapLoadTask<P, Q, R> extends AsyncTask<P, Q, R> {

    public final boolean isTaskCancelled() {
        return isCancelled();
    }
}
