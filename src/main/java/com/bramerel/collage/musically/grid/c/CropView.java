/*
 * Draws a bitmap scaled to fit the screen with a movable crop rectangle over it, and turns touches
 * into corner, edge or whole-rectangle drags. The constructor sizes everything from the smaller
 * screen side and fixes the image bounds, insetLeft/insetTop to rightBound/bottomBound, which
 * every move is clamped to. The four corner points are the real state; the edge midpoints and
 * their handle rectangles are recomputed from them by updateHandles after each change. setMode
 * picks an aspect ratio and refits the rectangle, moveHandle keeps that ratio while dragging, and
 * the getters convert the screen rectangle back to bitmap pixels.
 */
package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

public class CropView extends View {

    int mode;
    final float touchScale = 2f;
    float aspectRatio;
    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float scale = 1.0f;
    Matrix matrix;
    int bitmapWidth;
    int bitmapHeight;
    int margin = 50;
    int offset;
    int insetLeft;
    int insetTop;
    /**
     * Right and bottom limits of the drawn image in view coordinates; moveHandle and translateCrop
     * clamp the corners to these.
     */
    int rightBound;
    int bottomBound;
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highlightPaint;
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint overlayPaint;
    float touchRadius = offset;
    float handleHalfWidth;
    float handleHalfHeight;
    float handleCornerRadius ;
    float minCropSize;
    PointF touchedPoint;
    int viewWidth;
    int viewHeight;
    float scaledWidth;
    float scaledHeight;

    float touchDownX; // last touch point
    float touchDownY;
    boolean pendingDrag; // when true cursor was down inside the crop-region => interpret as drag-scroll
    boolean touchMoved; // set to true while a handle is being moved

    //Corners:
    PointF startTopLeft;
    PointF topLeft;
    PointF topRight;
    PointF bottomLeft;
    PointF bottomRight;
    //Edges:
    PointF leftMid;
    PointF topMid;
    PointF rightMid;
    PointF bottomMid;
    //Edge handles:
    RectF leftHandle;
    RectF topHandle;
    RectF rightHandle;
    RectF bottomHandle;

    /**
     * Multiplier applied by the four position getters; CropFragment passes 1, so the coordinates
     * stay in the bitmap's own pixels.
     */
    public int sampleWidth = 1;
    int sampleHeight = 0;

    public CropView(Context context, String sourceFilename, int screenWidth, int screenHeight, Bitmap bitmap, int sampleWidth) {
        super(context);
        offset = 25;
        insetLeft = offset;
        mode = 0;
        pendingDrag = false;
        aspectRatio = 1f;
        touchRadius = offset;
        handleHalfWidth = 15;
        handleHalfHeight = 10;
        handleCornerRadius = 6;
        minCropSize = 70;
        insetTop = insetLeft;
        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        highlightPaint = new Paint(borderPaint);
        highlightPaint.setStrokeWidth(4);
        handlePaint.setColor(Color.WHITE);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Sizes derive from the smaller screen side. For a 1080 by 1920 screen: margin 1080/15 =
        // 72 (already even), offset 36, minCropSize 180, handle half sizes 36 and 27, corner
        // radius 21.6.
        int padding = Math.min(screenHeight, screenWidth);
        margin = (int)(padding / 15f);
        // margin is made even so that offset = margin/2 splits it exactly, leaving the same space
        // on each side of the image.
        if (margin % 2 == 1) {
            margin--;
        }
        offset = margin/2;
        insetLeft = offset;
        insetTop = insetLeft;
        touchRadius = offset;
        minCropSize = padding / 6f;
        handleHalfHeight = padding / 40f;
        handleHalfWidth = padding / 30f;
        handleCornerRadius = padding / 50f;
        viewWidth = screenWidth;
        viewHeight = screenHeight;
        // When no bitmap is passed in, one is loaded from sourceFilename, and the loader fills the
        // one-element arrays with its sample values.
        if (bitmap == null) {
            int sampleWidths[] = new int[1];
            int sampleHeights[] = new int[1];
            this.bitmap = BitmapLoader.loadBitmap(sourceFilename, BitmapLoader.getMaxSize(context), sampleWidths, sampleHeights);
            this.sampleWidth = sampleWidths[0];
            this.sampleHeight = sampleHeights[0];
        } else {
            this.bitmap = bitmap;
            this.sampleWidth = sampleWidth;
        }
        float buttonSpace = 1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);
        // Everything below needs a bitmap. Without one, matrix and all points stay null, so touch
        // and draw do nothing.
        if (this.bitmap != null) {
            bitmapWidth = this.bitmap.getWidth();
            bitmapHeight = this.bitmap.getHeight();
            // Fits the bitmap into the view minus the margin, with the height also reduced by the
            // button row and the toolbar, and the smaller ratio wins; for example a
            // 2016-pixel-wide bitmap on a 1080-wide screen gets at most (1080-72)/2016 = 0.5.
            scale = Math.min((viewWidth - margin) / (float)bitmapWidth, (viewHeight - margin - buttonSpace - toolbarHeight) / (float)bitmapHeight);
            matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scaling comes first and the shift second, so bitmap pixel (px, py) lands at (offset
            // + px*scale, offset + py*scale), which matches the inset used by the crop points.
            matrix.postTranslate(offset, offset);
            scaledWidth = Math.round(bitmapWidth * scale);
            scaledHeight = Math.round (bitmapHeight * scale);
            // The crop starts as the whole scaled image.
            startTopLeft = new PointF(insetLeft, insetTop);
            topLeft = new PointF(insetLeft, insetTop);
            bottomLeft = new PointF(insetLeft, insetTop + scaledHeight);
            topRight = new PointF(insetLeft + scaledWidth, insetTop);
            bottomRight = new PointF(insetLeft + scaledWidth, insetTop + scaledHeight);
            rightBound = (int)(scaledWidth + insetLeft);
            bottomBound = (int)(scaledHeight + insetLeft);
            leftMid = new PointF(insetLeft, insetTop + scaledHeight/2);
            rightMid = new PointF(rightBound, insetTop + scaledHeight/2);
            topMid = new PointF(insetLeft + scaledWidth/2, insetTop);
            bottomMid = new PointF(insetLeft + scaledWidth/2, bottomBound);
            topHandle = new RectF(topMid.x - handleHalfWidth, topMid.y-handleHalfHeight, topMid.x + handleHalfWidth, topMid.y+handleHalfHeight);
            bottomHandle = new RectF(bottomMid.x - handleHalfWidth, bottomMid.y-handleHalfHeight, bottomMid.x + handleHalfWidth, bottomMid.y+handleHalfHeight);
            leftHandle = new RectF(leftMid.x - handleHalfHeight, leftMid.y-handleHalfWidth,leftMid.x + handleHalfHeight, leftMid.y+handleHalfWidth);
            rightHandle = new RectF(rightMid.x - handleHalfHeight, rightMid.y-handleHalfWidth, rightMid.x + handleHalfHeight, rightMid.y+handleHalfWidth);
        }
    }

    /**
     * Fits the largest rectangle of aspectRatio inside the scaled image and centres it along the
     * longer axis. Example: an 800 by 400 scaled image at ratio 1 has 2 > 1, so diff = 800 - 400 =
     * 400, the left edge moves in by 200 and the crop is 400 wide and full height.
     */
    private void layoutCorners() {
        topLeft.x = offset;
        topLeft.y = offset;
        bottomLeft.x = offset;
        topRight.y = offset;
        if (scaledWidth/scaledHeight > aspectRatio) {
            int diff = (int)(scaledWidth - Math.round(scaledHeight * aspectRatio));
            topLeft.x = insetLeft + diff/2f;
            bottomLeft.x = insetLeft + diff/2f;
            bottomLeft.y = bottomBound;
            bottomRight.y = bottomBound;
            topRight.x = bottomRight.x = topLeft.x + aspectRatio * scaledHeight;
        }
        else {
            int diff = (int)(scaledHeight - Math.round(scaledWidth / aspectRatio));
            topLeft.y = insetTop + diff/2f;
            topRight.y = insetTop + diff/2f;
            bottomRight.y = topRight.y + scaledWidth / aspectRatio;
            bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
            bottomRight.x = rightBound;
            topRight.x = rightBound;

        }
        updateHandles();
    }

    /**
     * Corners are tested in a fixed order, so when two lie within the touch radius of the same
     * point, the earlier one (top-left first) wins.
     */
    PointF findCornerAt(float x, float y) {
        if ( isNear(x, y, topLeft) ) {
            return topLeft;
        }
        else if ( isNear(x, y, bottomLeft) ) {
            return bottomLeft;
        }
        else if ( isNear(x, y, topRight) ) {
            return topRight;
        }
        else if ( isNear(x, y, bottomRight) ) {
            return bottomRight;
        }
        return null;
    }

    /**
     * Derives the edge midpoints from the corners and rebuilds the handle rectangles around them;
     * horizontal handles are 2*handleHalfWidth wide, and vertical ones swap the two half sizes so
     * that each handle lies along its edge.
     */
    void updateHandles() {
        rightMid.x = topRight.x;
        leftMid.x = topLeft.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;
        leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2f;
        rightMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2f;
        topMid.x = topLeft.x + (topRight.x - topLeft.x)/2f;
        bottomMid.x = topLeft.x + (topRight.x - topLeft.x)/2f;
        topHandle.set(topMid.x - handleHalfWidth, topMid.y-handleHalfHeight, topMid.x + handleHalfWidth, topMid.y+handleHalfHeight);
        bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y-handleHalfHeight, bottomMid.x + handleHalfWidth, bottomMid.y+handleHalfHeight);
        leftHandle.set(leftMid.x - handleHalfHeight, leftMid.y-handleHalfWidth, leftMid.x + handleHalfHeight, leftMid.y+handleHalfWidth);
        rightHandle.set(rightMid.x - handleHalfHeight, rightMid.y-handleHalfWidth, rightMid.x + handleHalfHeight, rightMid.y+handleHalfWidth);
    }

    /**
     * Moves the grabbed corner or edge to (x, y) after clamping that point into the image bounds.
     * A move that would leave the crop narrower or shorter than minCropSize is dropped, and the
     * method returns without changing any point.
     */
    void moveHandle(PointF handle, float x, float y) {
        float width;
        float height;
        //Ensure we never drag handle outside the image area:
        if (x < insetLeft) {
            x = insetLeft;
        }
        if (x > rightBound) {
            x = rightBound;
        }
        if (y < insetLeft) {
            y = insetLeft;
        }
        if (y > bottomBound) {
            y = bottomBound;
        }
        // An edge handle moves its neighbouring corner along one axis only:
        if (handle == leftMid) {
            handle = topLeft;
            y = topLeft.y;
        }
        else if (handle == topMid) {
            handle = topLeft;
            x = topLeft.x;
        }
        else if (handle == rightMid) {
            handle = bottomRight;
            y = bottomRight.y;
        }
        else if (handle == bottomMid) {
            handle = bottomRight;
            x = bottomRight.x;
        }
        // In a ratio mode the corner's y is derived from the horizontal change: width is the
        // signed x step, and height is width divided by aspectRatio. For topLeft at ratio 1,
        // dragging 30 pixels left gives width -30 and moves y up 30, so both edges grow together;
        // if that passes the top bound, y is pinned to insetTop and x is recomputed from the
        // height that remains.
        if (handle == topLeft) {
            if (mode != 0) {
                width = x - topLeft.x;
                height = width / aspectRatio;
                y = topLeft.y + height;
                if (y < insetLeft) {
                    y = insetTop;
                    width = ((bottomLeft.y - insetTop) * aspectRatio);
                    x = topRight.x - width;
                }
            }
            if (!(x <= (topRight.x - minCropSize) && y <= (bottomLeft.y - minCropSize))) {
                return;
            }
            topLeft.x = x;
            bottomLeft.x = x;
            leftMid.x = x;
            topLeft.y = y;
            topRight.y = y;
            topMid.y = y;
        }
        else if (handle == bottomLeft) {
            if (mode != 0) {
                width = bottomLeft.x - x;
                height = width / aspectRatio;
                y = bottomLeft.y + height;
                if ((y) > bottomBound) {
                    y = bottomBound;
                    width = ((bottomBound - topLeft.y) * aspectRatio);
                    x = bottomRight.x - width;
                }
            }
            if (!(x <= (bottomRight.x - minCropSize) && y >= (topLeft.y + minCropSize))) {
                return;
            }
            bottomLeft.x = x;
            topLeft.x = x;
            leftMid.x = x;
            bottomLeft.y = y;
            bottomRight.y = y;
            bottomMid.y = y;
        }
        else if (handle == topRight) {
            if (mode != 0) {
                width = topRight.x - x;
                height = width / aspectRatio;
                y = topRight.y + height;
                if (y < insetTop) {
                    y = insetTop;
                    width = ((bottomRight.y - insetTop) * aspectRatio);
                    x = topLeft.x + width;
                }
            }
            if (!(x >= (topLeft.x + minCropSize) && y <= (bottomRight.y - minCropSize))) {
                return;
            }
            topRight.x = x;
            bottomRight.x = x;
            rightMid.x = x;
            topRight.y = y;
            topLeft.y = y;
            topMid.y = y;
        }
        else if (handle == bottomRight) {
            if (mode != 0) {
                width = x - bottomRight.x;
                height = width / aspectRatio;
                y = bottomRight.y + height;
                if ((y) > bottomBound) {
                    y = bottomBound;
                    width = ((bottomBound - topRight.y) * aspectRatio);
                    x = bottomLeft.x + width;
                }
            }
            if (!(x >= (bottomLeft.x + minCropSize) && y >= (topRight.y + minCropSize))) {
                return;
            }
            bottomRight.x = x;
            topRight.x = x;
            rightMid.x = x;
            bottomRight.y = y;
            bottomLeft.y = y;
            bottomMid.y = y;
        }
        // The points were updated in place; the handle rectangles follow them here.
        updateHandles();
    }

    PointF findEdgeAt(float x, float y) {
        if ( isNear(x, y, leftMid) ) {
            return leftMid;
        }
        else if ( isNear(x, y, topMid) ) {
            return topMid;
        }
        else if ( isNear(x, y, rightMid) ) {
            return rightMid;
        }
        else if ( isNear(x, y, bottomMid) ) {
            return bottomMid;
        }
        return null;
    }

    /**
     * Compares squared distances, so no square root is needed: a touch counts when it lies within
     * touchRadius * sqrt(2) of the point, about 51 pixels for a radius of 36.
     */
    boolean isNear(float x, float y, PointF corner) {
        return (x - corner.x)*(x - corner.x) + (y-corner.y)*(y-corner.y) < ((touchRadius * touchRadius) * 2);
    }

    /**
     * The bounds are strict, so a touch exactly on a border line does not start a drag of the
     * whole crop.
     */
    boolean isInsideCrop(float x, float y) {
        if (x <= topLeft.x || x >= bottomRight.x) {
            return false;
        }
        if (y <= topLeft.y || y >= bottomRight.y) {
            return false;
        }
        return true;
    }

    /**
     * Shifts the whole rectangle without changing its size, shrinking dx and dy so no corner
     * crosses the image bounds; for example, with topLeft.x 10 pixels right of insetLeft, a dx of
     * -25 becomes -10.
     */
    void translateCrop(float dx, float dy) {
        if (topLeft.x + dx < insetLeft) {
            dx = insetLeft - topLeft.x;
        }
        if (topLeft.y + dy < insetLeft) {
            dy = insetLeft - topLeft.y;
        }
        if (bottomRight.x + dx > rightBound) {
            dx = rightBound - bottomRight.x;
        }
        if (bottomRight.y + dy > bottomBound) {
            dy = bottomBound - bottomRight.y;
        }
        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;
        updateHandles();
    }

    /**
     * Converts the bottom edge to bitmap pixels: subtract the inset, undo the scale, multiply by
     * sampleWidth and clamp at zero. For example, scale 0.5 with bottomRight.y 400 below insetTop
     * gives 800. The other three getters follow the same steps.
     */
    public int getBottomPos() {
        int val = Math.round((bottomRight.y - insetTop)/scale);
        val *= sampleWidth;
        if (val < 0) {
            val = 0;
        }
        return val;
    }

    public int getLeftPos() {
        int val = Math.round((topLeft.x - insetLeft)/scale);
        val *= sampleWidth;
        if (val < 0) {
            val = 0;
        }
        return val;
    }

    public int getRightPos() {
        int val = Math.round((bottomRight.x - insetLeft)/scale);
        val *= sampleWidth;
        if (val < 0) {
            val = 0;
        }
        return val;
    }

    public int getTopPos() {
        int val = Math.round((topLeft.y - insetTop)/scale);
        val *= sampleWidth;
        if (val < 0) {
            val = 0;
        }
        return val;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (topLeft == null) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        // An offscreen layer limited to the image lets the shadow be cut out: drawColor darkens
        // the whole layer, overlayPaint's DST_OUT rectangle clears the crop area, and
        // restoreToCount composites the result so only the area outside the crop stays dimmed.
        int count = canvas.saveLayer(insetLeft, insetTop, rightBound, bottomBound, null, Canvas.ALL_SAVE_FLAG);

        //Draw a shadowing rectangle to cover everything outside the cropping rectangle:
        int shadowColor = 0x95000000;
        canvas.drawColor(shadowColor);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, overlayPaint);

        canvas.restoreToCount(count);

        float lineX = topLeft.x;
        float lineY = topLeft.y;
        float thirdWidth = (topRight.x - topLeft.x) / 3f;
        float thirdHeight = (bottomLeft.y - topLeft.y) / 3f;
        // r = 0 and r = 3 draw the outer border with the thicker highlightPaint; r = 1 and r = 2
        // draw the lines at 1/3 and 2/3 of the width and height.
        for (int r = 0; r < 4; r++) { //Draw the border lines and the two "rule of thirds" lines for each dimension
            if (r==1 || r==2) {
                canvas.drawLine(lineX, topLeft.y, lineX, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, lineY, topRight.x, lineY, borderPaint);
            }
            else {
                canvas.drawLine(lineX, topLeft.y, lineX, bottomLeft.y, highlightPaint);
                canvas.drawLine(topLeft.x, lineY, topRight.x, lineY, highlightPaint);
            }
            lineX += thirdWidth;
            lineY += thirdHeight;
        }

        // The corner circles use touchRadius, the same value isNear's hit test is based on.
        canvas.drawCircle(topLeft.x, topLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, touchRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, touchRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, touchRadius, handlePaint);
        if (mode == 0) { // Free-form crop mode - draw the edge handles
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view's size is the scaled image plus the margin, which leaves offset on each side to
        // match the matrix translation.
        setMeasuredDimension(Math.round(bitmapWidth * scale)+margin, Math.round(bitmapHeight * scale)+margin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topLeft == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // touchMoved is cleared on every event and set again only where a move is applied.
        touchMoved = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Let's see if the user is touching a corner:
                touchedPoint = findCornerAt(x, y);
                // If not - check if they're touching an edge:
                if (touchedPoint == null) {
                    if (mode == 0) {
                        touchedPoint = findEdgeAt(x, y);
                    }
                    // Touching neither corner or edge? Then let's check if they're touching inside the crop-region. In this case user wants to drag-scroll the crop-region:
                    if (touchedPoint == null ) {
                        pendingDrag = isInsideCrop(x, y);
                        touchDownX = x;
                        touchDownY = y;
                    }
                }
                break;

            // A grabbed point is moved with moveHandle. With no grabbed point and no pendingDrag,
            // moveHandle still runs with null, which matches no handle and only clamps and
            // refreshes the handles. A crop drag moves by the step since the last event and then
            // stores the new position as the base for the next one.
            case MotionEvent.ACTION_MOVE:
                // pendingDrag will only be true if a crop-scroll was initiated in the ACTION_DOWN event above for the touched position
                if (touchedPoint != null || !pendingDrag) {
                    touchMoved = true;
                    moveHandle(touchedPoint, x, y);
                }
                else {
                    translateCrop(x-touchDownX, y-touchDownY);
                    touchDownX = x;
                    touchDownY = y;
                }
                break;

            case MotionEvent.ACTION_UP:
                // After dragging a handle, reset the drag state:
                if (touchedPoint != null) {
                    pendingDrag = false;
                }
                else { // Reset crop-scrolling and handle the release like a final move:
                    pendingDrag = false;
                    touchMoved = true;
                    moveHandle(touchedPoint, x, y);
                }
                break;

            default:
                break;
        }

        // The view redraws after every event, and returning true makes the view receive the rest
        // of the gesture.
        postInvalidate();
        return true;
    }

    /**
     * Values outside 0 to 10 keep the current mode but still recompute its ratio. Ratios are width
     * over height, so mode 2 gives 2 and mode 10 gives 16/9. Mode 0 leaves the rectangle as it is,
     * while any other mode refits it with layoutCorners and replaces the user's previous crop.
     */
    public void setMode(int mode) {
        if (mode >= 0 && mode < 11) {
            this.mode = mode;
        }

        if (this.mode == 0) {
            aspectRatio = 1f;
        }
        if (this.mode == 1) {
            aspectRatio = 1f;
        }
        else if (this.mode == 2) {
            aspectRatio = 2f;
        }
        else if (this.mode == 3) {
            aspectRatio = 1f/2f;
        }
        else if (this.mode == 4) {
            aspectRatio = 3f/2f;
        }
        else if (this.mode == 5) {
            aspectRatio = 2f/3f;
        }
        else if (this.mode == 6) {
            aspectRatio = 4f/3f;
        }
        else if (this.mode == 7) {
            aspectRatio = 3f/4f;
        }
        else if (this.mode == 8) {
            aspectRatio = 4f/5f;
        }
        else if (this.mode == 9) {
            aspectRatio = 5f/7f;
        }
        else if (this.mode == 10) {
            aspectRatio = 16f/9f;
        }
        if (this.mode != 0) {
            layoutCorners();
        }
        postInvalidate();
    }
}
