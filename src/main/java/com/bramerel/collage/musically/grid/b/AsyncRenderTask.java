package com.bramerel.collage.musically.grid.b;

/**
 * The same background task, under the name the effects render runs on.
 */
public abstract class AsyncRenderTask<P, Q, R> extends BitmapLoadTask<P, Q, R> {
}
