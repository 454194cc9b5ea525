package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Draws the blurred mask over the canvas everywhere but the focus. The focus is clear, a soft
 * edge runs out to half its size again, and past that the mask is drawn in full.
 */
public class TiltShiftRenderer {

    public static void render(Canvas canvas, Bitmap mask, int w, int h, TiltSettings s) {
        if (s.mode == TiltSettings.TiltMode.NONE) return;

        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        layerCanvas.drawBitmap(mask, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));

        float r = s.size * Math.min(w, h);
        float cy = s.centerY * h;
        Paint cut = new Paint();
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (s.mode == TiltSettings.TiltMode.RADIAL) {
            cut.setShader(new RadialGradient(s.centerX * w, cy, r * 1.5f,
                    new int[]{0xFF000000, 0xFF000000, 0}, new float[]{0, 2 / 3f, 1}, Shader.TileMode.CLAMP));
        } else {
            cut.setShader(new LinearGradient(0, cy - r * 1.5f, 0, cy + r * 1.5f,
                    new int[]{0, 0xFF000000, 0xFF000000, 0}, new float[]{0, 1 / 6f, 5 / 6f, 1}, Shader.TileMode.CLAMP));
        }
        layerCanvas.drawRect(0, 0, w, h, cut);

        canvas.drawBitmap(layer, 0, 0, null);
        layer.recycle();
    }
}
