package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes image files no larger than the screen needs.
 */
public class BitmapLoader {

    /**
     * The longer side of the screen in pixels.
     */
    public static int getMaxSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Decodes with the smallest power-of-two sample factor that keeps both sides within maxSize,
     * and writes that factor into [0] of both arrays. Null for a null or unreadable path.
     */
    public static Bitmap loadBitmap(String path, int maxSize, int[] sampleW, int[] sampleH) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) > maxSize * sample) {
            sample *= 2;
        }
        sampleW[0] = sample;
        sampleH[0] = sample;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
