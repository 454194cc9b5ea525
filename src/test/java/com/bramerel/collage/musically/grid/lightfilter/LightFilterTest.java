package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.Idle;
import com.bramerel.collage.musically.grid.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightFilterTest {
    static final int SOURCE = Color.rgb(120, 150, 180);
    MainActivity a;

    @After
    public void lockPro() {
        if (a != null) a.effectFragment.setProEnabled(false);
    }

    static int luma(int c) {
        return (Color.red(c) * 77 + Color.green(c) * 150 + Color.blue(c) * 29) >> 8;
    }

    /** Taps filter item n and returns a copy of the bitmap that the editor then shows. */
    Bitmap pick(ViewGroup filters, int n) {
        a.photoView.setImageDrawable(null);
        filters.getChildAt(n).performClick();
        Idle.until(() -> a.photoView.getDrawable() != null);
        return ((BitmapDrawable) a.photoView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void presetsChosenInTheEffectsPanelRenderTheirLook() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SOURCE);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.openPhoto(photo);
        View panel = a.effectFragment.getView();
        panel.findViewById(R.id.button_fx).performClick();
        ViewGroup filters = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.filter_RecyclerView)).getChildAt(0);

        // 34 is autumn, a free item: red rises against blue.
        int autumn = pick(filters, 34).getPixel(100, 100);
        assertTrue(Color.red(autumn) - Color.blue(autumn) > Color.red(SOURCE) - Color.blue(SOURCE) + 40);

        // bw (68) and vignette (62) are pro items: the test's own call unlocks them.
        a.effectFragment.setProEnabled(true);
        Bitmap bw = pick(filters, 68);
        int[] px = new int[200 * 200];
        bw.getPixels(px, 0, 200, 0, 0, 200, 200);
        for (int c : px) {
            assertEquals(Color.red(c), Color.green(c));
            assertEquals(Color.red(c), Color.blue(c));
        }
        // The keys bw leaves out stay neutral, so the grey keeps the photo's luminance.
        assertEquals(luma(SOURCE), Color.red(px[0]), 2);

        // Vignette leaves the centre as it was and darkens the corners.
        Bitmap vignette = pick(filters, 62);
        assertEquals(SOURCE, vignette.getPixel(100, 100));
        assertTrue(luma(vignette.getPixel(0, 0)) < luma(SOURCE) / 2);
        assertTrue(luma(vignette.getPixel(199, 199)) < luma(SOURCE) / 2);
    }

    @Test
    public void curveIsFlatPastItsEndsHitsItsKnotsAndIsClippedToByteRange() {
        int[] curve = new int[256];
        int[][] knots = {{20, 200}, {70, 250}, {120, 10}, {170, 50}, {220, 200}};
        CurvePoint[] pts = new CurvePoint[knots.length];
        for (int n = 0; n < knots.length; n++) pts[n] = new CurvePoint(knots[n][0], knots[n][1]);
        LightFilterHelper.applyCurve(pts, curve);

        for (int x = 0; x < 20; x++) assertEquals(200, curve[x]);
        for (int x = 221; x < 256; x++) assertEquals(200, curve[x]);
        for (int[] k : knots) assertEquals(k[1], curve[k[0]]);
        // A last knot at 255 is hit too.
        int[] fade = LightFilter.identity();
        LightFilterHelper.applyCurve(new CurvePoint[] {new CurvePoint(0, 30), new CurvePoint(255, 230)}, fade);
        assertEquals(230, fade[255]);
        // The spline overshoots past 255 after the 250 knot and below 0 after the 10 knot.
        int min = 255, max = 0;
        for (int v : curve) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        assertEquals(0, min);
        assertEquals(255, max);
    }
}
