/*
 * Sizes itself to the photo's aspect within the given bounds and draws the photo stretched to that
 * size. It passes the same width and height to the tilt-shift renderer, so the mask lines up with
 * the photo. Touches write the focus centre, as a fraction of the view size, into the controller's
 * settings and redraw. setMode on the controller also redraws. Both paths share the single
 * settings object held by the controller, which each draw reads afresh.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo fitted into maxW x maxH (keeping its aspect) with the tilt-shift drawn over
 * it. A drag moves the focus centre. The controller works on its own copy of the settings.
 */
public class TiltView extends View {

    public Controller controller;
    Bitmap bitmap;
    Bitmap mask;
    int maxW;
    int maxH;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Rect dst = new Rect();

    public TiltView(Context context, Bitmap bitmap, Bitmap mask, int maxW, int maxH, TiltSettings settings) {
        super(context);
        this.bitmap = bitmap;
        this.mask = mask;
        this.maxW = maxW;
        this.maxH = maxH;
        // A null argument falls back to the defaults (radial, centred, size 0.25). Otherwise the
        // settings are copied, so drags and mode changes leave the caller's object as it was.
        controller = new Controller(settings == null ? new TiltSettings() : new TiltSettings(settings));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize caps maxW and maxH by the parent's spec, and the smaller ratio fits the
        // photo inside both. For example, a 400x200 photo with 300x300 available gives min(0.75,
        // 1.5) = 0.75 and a 300x150 view.
        float scale = Math.min((float) resolveSize(maxW, widthMeasureSpec) / bitmap.getWidth(),
                (float) resolveSize(maxH, heightMeasureSpec) / bitmap.getHeight());
        setMeasuredDimension(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // dst follows the current size on every draw, so the photo fills the view without
        // distortion, since the measured size keeps its aspect.
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, dst, paint);
        TiltShiftRenderer.render(canvas, mask, getWidth(), getHeight(), controller.settings);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The centre is stored as a fraction, which the renderer scales back by the same width
            // and height. A move that leaves the view gives values outside 0 to 1.
            controller.settings.centerX = event.getX() / getWidth();
            controller.settings.centerY = event.getY() / getHeight();
            invalidate();
        }
        // Returning true for every action, DOWN included, keeps the following MOVE events coming
        // to this view.
        return true;
    }

    public class Controller {

        public TiltSettings settings;

        Controller(TiltSettings settings) {
            this.settings = settings;
        }

        /**
         * Redraws at once. With NONE the renderer returns without drawing anything over the photo.
         */
        public void setMode(TiltSettings.TiltMode mode) {
            settings.mode = mode;
            invalidate();
        }
    }
}
