/*
 * Tests tilt shift, opened from the effect fragment over a 512×512 photo of 4 px black and white
 * vertical stripes, where blur shows as lost contrast across the stripes. openTilt builds the
 * activity, stores the starting settings in EffectParams, registers a callback that keeps each
 * rendered bitmap in got, and shows the tilt fragment; shown() runs pending fragment work and
 * returns the fragment, or null once it is gone. Tests cover the view's drawing, mode buttons and
 * dragging, OK, cancel and back, saving state through a Parcel, and TiltShiftRenderer called
 * directly.
 */
package com.bramerel.collage.musically.grid.tilt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;

import com.bramerel.collage.musically.grid.Idle;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectParams;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltTest {
    MainActivity a;
    EffectFragment ef;
    /**
     * The last bitmap handed to the effect fragment's callback; tests wait for it to become
     * non-null to know a render was delivered.
     */
    Bitmap got;

    /** Opens the editor on 4 px black and white stripes, then the tilt fragment over it. */
    TiltFragment openTilt(TiltSettings s) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 512; x++)
            for (int y = 0; y < 512; y++) photo.setPixel(x, y, x / 4 % 2 == 0 ? Color.BLACK : Color.WHITE);
        a.openPhoto(photo);
        ef = a.effectFragment;
        ef.params.tiltSettings = s;
        ef.setCallback(b -> got = b);
        ef.myClickHandler(R.id.button_tilt_shift);
        return shown();
    }

    TiltFragment shown() {
        // Committing pending transactions and idling the looper makes the tilt fragment's adding
        // or removal take effect before the lookup by tag.
        ef.getChildFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
        return (TiltFragment) ef.getChildFragmentManager().findFragmentByTag("my_tilt_fragment");
    }

    static void click(TiltFragment t, int id) {
        t.getView().findViewById(id).performClick();
    }

    /** How far the red channel swings along 16 px of row y around x. */
    static int contrast(Bitmap b, int x, int y) {
        int min = 255, max = 0;
        // Needs x − 8 ≥ 0 and x + 8 ≤ width; unblurred stripes give 255 − 0 = 255.
        for (int i = x - 8; i < x + 8; i++) {
            min = Math.min(min, Color.red(b.getPixel(i, y)));
            max = Math.max(max, Color.red(b.getPixel(i, y)));
        }
        return max - min;
    }

    static boolean sharpCentreBlurredTop(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // On the 512 px photo this compares row 256 with row 25: the centre must keep more than
        // twice the swing of the top.
        return contrast(b, w / 2, h / 2) > 2 * contrast(b, w / 2, h / 20);
    }

    /**
     * The view paints into a bitmap of its current size, so it must already be laid out, which the
     * width check in the first test confirms.
     */
    static Bitmap draw(TiltView v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void fragmentDrawsBlurOutsideFocusSwitchesModesAndDragsFocus() {
        TiltFragment t = openTilt(null);
        TiltView v = t.tiltView;
        assertTrue(v.getWidth() > 32);
        // With null passed in, the view's default settings already blur outside a central focus.
        assertTrue(sharpCentreBlurredTop(draw(v)));

        click(t, R.id.tilt_button_linear);
        assertEquals(TiltSettings.TiltMode.LINEAR, v.controller.settings.mode);
        int pressed = a.getColor(R.color.lib_footer_button_color_pressed);
        // Only the pressed mode's button has a ColorDrawable in the pressed colour; index 2
        // belongs to linear and 0 to none.
        assertEquals(pressed, ((ColorDrawable) t.modeButtons[2].getBackground()).getColor());
        assertFalse(t.modeButtons[1].getBackground() instanceof ColorDrawable);

        click(t, R.id.tilt_button_none);
        assertEquals(TiltSettings.TiltMode.NONE, v.controller.settings.mode);
        assertEquals(pressed, ((ColorDrawable) t.modeButtons[0].getBackground()).getColor());
        // In mode NONE nothing is blurred, so the top keeps its stripe contrast.
        assertFalse(sharpCentreBlurredTop(draw(v)));

        int w = v.getWidth(), h = v.getHeight();
        // A drag from (w/4, h/4) to (3w/4, h/4) leaves the centre at the finger's last point as
        // fractions of the view, 0.75 and 0.25.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 4f, h / 4f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * .75f, h / 4f, 0));
        assertEquals(.75f, v.controller.settings.centerX, .01f);
        assertEquals(.25f, v.controller.settings.centerY, .01f);
    }

    @Test
    public void okStoresSettingsAndRenderBlursOutsideFocus() {
        TiltFragment t = openTilt(null);
        click(t, R.id.tilt_ok);
        // OK stores the view's own settings object in EffectParams, not a copy; a render follows
        // and the fragment is removed.
        assertSame(t.tiltView.controller.settings, ef.params.tiltSettings);
        Idle.until(() -> got != null);
        assertNull(shown());
        // Column 256 of row 256 lies in focus, so its stripes keep more than 200 of their 255
        // swing.
        assertTrue(contrast(got, 256, 256) > 200);
        assertTrue(sharpCentreBlurredTop(got));
    }

    @Test
    public void cancelKeepsEditorSettings() {
        TiltSettings s = new TiltSettings();
        s.mode = TiltSettings.TiltMode.LINEAR;
        TiltFragment t = openTilt(s);
        // The radial press never reaches s: after cancel, EffectParams still holds s and its mode
        // is still linear, and a render is delivered anyway.
        click(t, R.id.tilt_button_radial);
        click(t, R.id.tilt_cancel);
        assertSame(s, ef.params.tiltSettings);
        assertEquals(TiltSettings.TiltMode.LINEAR, s.mode);
        assertNull(shown());
        Idle.until(() -> got != null);
    }

    @Test
    public void okWithNoListenerLeavesTiltShowing() {
        TiltFragment t = openTilt(null);
        // Without a listener OK has nothing to hand the settings to, and the fragment stays
        // visible.
        t.setListener(null);
        click(t, R.id.tilt_ok);
        assertTrue(t.isVisible());
    }

    @Test
    public void backWithTiltShowingCancelsIt() {
        TiltFragment t = openTilt(null);
        assertTrue(t.isVisible());
        // Back acts as cancel: the fragment goes, the tilt settings stay null and a render is
        // still delivered.
        a.onBackPressed();
        assertNull(shown());
        assertNull(ef.params.tiltSettings);
        Idle.until(() -> got != null);
    }

    @Test
    public void savedStateKeepsTiltSettings() {
        TiltSettings s = new TiltSettings();
        s.mode = TiltSettings.TiltMode.LINEAR;
        s.centerX = .2f;
        s.centerY = .7f;
        s.size = .1f;
        openTilt(s);
        Bundle out = new Bundle();
        // The fragment's saved state goes through a Parcel, is read back from position 0 with a
        // class loader that can rebuild EffectParams, and is looked up under the key from the
        // string resource.
        ef.onSaveInstanceState(out);
        Parcel p = Parcel.obtain();
        out.writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle in = p.readBundle(EffectParams.class.getClassLoader());
        TiltSettings back = ((EffectParams) in.getParcelable(a.getString(R.string.effect_parameter_bundle_name))).tiltSettings;
        assertEquals(TiltSettings.TiltMode.LINEAR, back.mode);
        // Floats must come back exactly, hence a delta of 0.
        assertEquals(.2f, back.centerX, 0);
        assertEquals(.7f, back.centerY, 0);
        assertEquals(.1f, back.size, 0);
    }

    @Test
    public void rendererClearsFocusAndCoversOutside() {
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        TiltSettings s = new TiltSettings();
        // One TiltSettings is reused; each mode draws into a fresh transparent 100×60 bitmap, so 0
        // means nothing was drawn at that pixel.
        for (TiltSettings.TiltMode mode : TiltSettings.TiltMode.values()) {
            s.mode = mode;
            Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
            TiltShiftRenderer.render(new Canvas(b), mask, 100, 60, s);
            // The focus is 15 px (a quarter of the shorter side) around the centre (50, 30).
            assertEquals(0, b.getPixel(58, 38));
            // (58, 38) is 8 px from the centre in both x and y, inside the radial and the linear
            // focus alike; (2, 30) is 48 px left of the centre on its row, outside a 15 px circle
            // but inside a horizontal band, so only radial covers it.
            assertEquals(mode == TiltSettings.TiltMode.RADIAL ? Color.RED : 0, b.getPixel(2, 30));
            // (50, 2) is 28 px above the centre, outside both focus shapes, so each mode other
            // than NONE covers it with the mask.
            assertEquals(mode == TiltSettings.TiltMode.NONE ? 0 : Color.RED, b.getPixel(50, 2));
        }
    }
}
