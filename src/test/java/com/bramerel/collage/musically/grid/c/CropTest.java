/*
 * Tests cropping at three levels. In the activity, cancel keeps the same photo, while OK after the
 * second ratio button crops a 400x200 photo to 200x200, even after a stop and restart. On a bare
 * CropView, drags are clamped to the image, refused below a minimum size and held to the chosen
 * ratio. On BitmapLoader, the sample size is a power of two chosen from the screen's longer side,
 * and an unreadable path gives null.
 */
package com.bramerel.collage.musically.grid.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.gallery.AlbumGridTest;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One DOWN, one MOVE and one UP at the end point, so each drag reaches the view as a single
     * jump.
     */
    static void drag(CropView v, float x0, float y0, float x1, float y1) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Frame edges come back in image pixels: the drags below are given in screen pixels, yet the
     * results run from 0 to 400.
     */
    static int[] pos(CropView v) {
        return new int[] {v.getLeftPos(), v.getTopPos(), v.getRightPos(), v.getBottomPos()};
    }

    @Test
    public void cancelKeepsThePhotoAndOkCropsItToTheChosenRatio() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        a.openPhoto(photo);
        a.myClickHandler(a.findViewById(R.id.button_crop));
        CropFragment f = a.cropFragment;
        f.getView().findViewById(R.id.button_cancel_action).performClick();
        assertFalse(f.isAdded());
        assertSame(photo, a.photo);

        a.myClickHandler(a.findViewById(R.id.button_crop));
        a.cropFragment.getView().findViewById(R.id.button2).performClick();
        // Back from the background, the one crop view keeps its ratio.
        c.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewGroup) a.cropFragment.getView().findViewById(R.id.crop_view_container)).getChildCount());
        a.cropFragment.getView().findViewById(R.id.button_ok).performClick();
        // A square on a 400x200 photo can be at most 200x200.
        assertEquals(200, a.photo.getWidth());
        assertEquals(200, a.photo.getHeight());
    }

    @Test
    public void dragsKeepTheFrameInsideTheImageAboveTheMinimumAndInRatio() {
        // A 320x470 screen shows the 400x200 image at scale 0.75 from (10,10) to (310,160).
        CropView v = new CropView(RuntimeEnvironment.getApplication(), null, 320, 470,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 1);
        // Screen x = 10 + 0.75 * image x. Dragging the right edge from 310 to 250 moves it 60
        // screen pixels, which is 80 image pixels: 400 - 80 = 320.
        drag(v, 310, 85, 250, 85);
        assertArrayEquals(new int[] {0, 0, 320, 200}, pos(v));
        // A corner drag of (30, 30) on screen moves the top-left corner by 40 image pixels each
        // way.
        drag(v, 10, 10, 40, 40);
        assertArrayEquals(new int[] {40, 40, 320, 200}, pos(v));
        // Grabbing inside the frame moves it whole. (200, -100) on screen is about (267, -133) in
        // the image, and the image bounds cut that to (80, -40), giving 120..400 by 0..160.
        drag(v, 100, 100, 300, 0);
        assertArrayEquals(new int[] {120, 0, 400, 160}, pos(v));
        // (310, 130) is the frame's bottom-right corner. Moving it to (120, 100) would leave a
        // frame about 27x120 image pixels, and the frame stays as it was.
        drag(v, 310, 130, 120, 100);
        assertArrayEquals(new int[] {120, 0, 400, 160}, pos(v));

        // The check below expects a 0.75 ratio from mode 7. On a 400x200 image that gives a
        // 150x200 frame, centred at (400 - 150) / 2 = 125.
        v.setMode(7);
        assertArrayEquals(new int[] {125, 0, 275, 200}, pos(v));
        // (216, 160) is the frame's bottom-right corner on screen: 10 + 0.75 * 275 = 216.25 and 10
        // + 0.75 * 200 = 160. Pulling it 30 pixels left narrows the frame while the left edge
        // holds at 125.
        drag(v, 216, 160, 186, 160);
        int[] p = pos(v);
        assertEquals(0.75, (p[2] - p[0]) / (double) (p[3] - p[1]), 0.01);
        assertEquals(125, p[0]);
    }

    @Test
    public void loaderDecodesAtThePowerOfTwoFactorThatFitsTheLongerScreenSide() throws IOException {
        // For a 1000x600 image and a limit of 300, a factor of 2 gives 500, still too wide, while
        // 4 gives 250x150. Both out-parameters receive that 4.
        String path = AlbumGridTest.png(tmp.getRoot(), "p.png", 1000, 600, Color.RED);
        int[] w = new int[1], h = new int[1];
        Bitmap b = BitmapLoader.loadBitmap(path, 300, w, h);
        assertArrayEquals(new int[] {4, 4, 250, 150}, new int[] {w[0], h[0], b.getWidth(), b.getHeight()});
        // With a limit of 1000 the image fits as it is, so the factor is 1.
        assertEquals(1000, BitmapLoader.loadBitmap(path, 1000, w, h).getWidth());
        assertEquals(1, w[0]);
        // A null path and a missing file both give null rather than throwing.
        assertNull(BitmapLoader.loadBitmap(null, 300, w, h));
        String none = new File(tmp.getRoot(), "none.png").getPath();
        assertNull(BitmapLoader.loadBitmap(none, 300, w, h));
        // A crop view on a file that can't be read draws and takes touches without failing.
        CropView v = new CropView(RuntimeEnvironment.getApplication(), none, 320, 470, null, 1);
        v.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        drag(v, 10, 10, 40, 40);
        // Robolectric's default screen is 320x470 pixels.
        assertEquals(470, BitmapLoader.getMaxSize(RuntimeEnvironment.getApplication()));
    }
}
