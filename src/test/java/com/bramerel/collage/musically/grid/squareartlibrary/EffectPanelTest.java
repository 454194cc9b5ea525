/*
 * Drives the photo editor's effect panel through a Robolectric MainActivity opened on a solid
 * 64×64 photo of rgb(200, 100, 50), so a change in a displayed pixel can be traced to one effect.
 * Tests click tabs and the OK, cancel and reset buttons, tap items in the effect lists or drag the
 * seek bar, then wait for the fragment's rendering flag to drop before reading pixels back from
 * the photo view. Expected colours come either from the photo colour run through blend formulas
 * (screen, multiply, overlay) or from fixed item colours, and are compared within 3 per channel.
 * EffectParams is also checked on its own for copying, change detection, reset and parcelling.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bramerel.collage.musically.grid.Idle;
import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectPanelTest
{
	/**
	 * The photo's single colour: red lies above 128 while green and blue lie below it, so the
	 * overlay test reaches both branches of that formula.
	 */
	static final int R0 = 200, G0 = 100, B0 = 50;
	ActivityController<MainActivity> controller;
	MainActivity a;
	EffectFragment f;

	@Before
	public void open()
	{
		// setup() takes the activity through create, start and resume, so its views and effect
		// fragment exist before the photo is opened.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(R0, G0, B0));
		a.openPhoto(photo);
		f = a.effectFragment;
	}

	/**
	 * Runs after every test and switches off the pro mode that lockedItemOnlyPromptsUntilProIsOn
	 * and textureAndLightBlendModes turn on.
	 */
	@After
	public void proOff()
	{
		f.setProEnabled(false);
	}

	void click(int id)
	{
		a.findViewById(id).performClick();
	}

	/** Taps item n of a list, then waits for any render it started. */
	void tap(int list, int n)
	{
		((ViewGroup) ((ViewGroup) a.findViewById(list)).getChildAt(0)).getChildAt(n).performClick();
		Idle.until(() -> !f.rendering);
	}

	/**
	 * Reads a pixel of the bitmap now shown in the photo view; the cast fails if the view holds
	 * any drawable other than a BitmapDrawable.
	 */
	int shown(int x, int y)
	{
		return ((BitmapDrawable) a.photoView.getDrawable()).getBitmap().getPixel(x, y);
	}

	/**
	 * Each channel may differ from the expected value by up to 3, which absorbs rounding in the
	 * blends; the failure message carries the actual colour in hex, e.g. ffc86432 for the photo
	 * colour.
	 */
	static void assertRgb(int r, int g, int b, int color)
	{
		String msg = Integer.toHexString(color);
		assertEquals(msg, r, Color.red(color), 3);
		assertEquals(msg, g, Color.green(color), 3);
		assertEquals(msg, b, Color.blue(color), 3);
	}

	/**
	 * Screen blend of two 0 to 255 channels with integer division, e.g. screen(0xB7, 100) = 183 +
	 * 100 − 18300 / 255 = 283 − 71 = 212; a channel of 0xFF always gives 255.
	 */
	static int screen(int s, int d)
	{
		return s + d - s * d / 255;
	}

	/**
	 * The switcher's first child is the open panel; any other displayed child counts as closed.
	 */
	boolean panelOpen()
	{
		return ((ViewSwitcher) a.findViewById(R.id.viewswitcher)).getDisplayedChild() == 0;
	}

	@Test
	public void tabsSwitchPageAndLabelAndBackClosesTiltThenPanel()
	{
		int[] tabs = { R.id.button_fx, R.id.button_frame, R.id.button_light, R.id.button_texture, R.id.button_brightness, R.id.button_contrast,
			R.id.button_temperature, R.id.button_saturation, R.id.button_tint, R.id.button_sharpen, R.id.button_blur, R.id.button_highlights,
			R.id.button_shadows };
		TextView label = (TextView) a.findViewById(R.id.lib_current_adjustmen_label);
		for (int t = 0; t < tabs.length; t++)
		{
			click(tabs[t]);
			assertTrue(panelOpen());
			// The first four tabs each have their own control index, 0 to 3, and all nine
			// adjustment tabs from brightness on share index 4; the label always takes the clicked
			// tab's text.
			assertEquals(Math.min(t, 4), f.currentControl());
			assertEquals(((TextView) a.findViewById(tabs[t])).getText(), label.getText());
		}
		// Tilt shift gets control 5 but leaves the label at the last adjustment tab's text.
		click(R.id.button_tilt_shift);
		assertEquals(5, f.currentControl());
		assertEquals("Shadows", label.getText().toString());
		// Back is pressed only once the tilt fragment is visible: the first press removes it and
		// keeps the panel open, the second closes the panel.
		Idle.until(() -> f.tiltFragment.isVisible());
		a.onBackPressed();
		Idle.until(() -> !f.tiltFragment.isAdded());
		assertTrue(panelOpen());
		a.onBackPressed();
		assertFalse(panelOpen());
	}

	@Test
	public void okKeepsCancelRestoresLastTabClickResetClearsAndRenders()
	{
		click(R.id.button_frame);
		tap(R.id.border_RecyclerView, 1);
		// OK closes the panel and keeps border 1 as the state that a later cancel returns to.
		click(R.id.button_lib_ok);
		assertFalse(panelOpen());
		assertEquals(1, f.params.borderIndex);
		click(R.id.button_frame);
		tap(R.id.border_RecyclerView, 2);
		f.params.setSaturation(90);
		// Cancel drops both the border and the saturation change, restores the list's selection as
		// well as the params, and starts a render, hence the wait; 50 is the saturation held at
		// the last OK.
		click(R.id.button_lib_cancel);
		Idle.until(() -> !f.rendering);
		assertFalse(panelOpen());
		assertEquals(1, f.params.borderIndex);
		assertEquals(1, f.borderAdapter.selectedIndex());
		assertEquals(50, f.params.saturation);
		// Border 1 paints 0xFAFAFA at the corner, so the restored border is shown and not only
		// stored.
		assertRgb(0xFA, 0xFA, 0xFA, shown(0, 0));
		// Reset returns the border to 0, clears the selection and renders the plain photo colour
		// again.
		click(R.id.button_filter_reset);
		Idle.until(() -> !f.rendering);
		assertEquals(0, f.params.borderIndex);
		assertEquals(0, f.borderAdapter.selectedIndex());
		assertRgb(R0, G0, B0, shown(0, 0));
	}

	@Test
	public void commitAndCloseKeepsEditsAndCancelAndCloseUndoesThem()
	{
		click(R.id.button_light);
		f.params.setSaturation(90);
		// commitAndClose acts like OK: 90 becomes the value a later cancel returns to, so
		// cancelling the change to 20 gives back 90 rather than the starting 50.
		f.commitAndClose();
		assertFalse(panelOpen());
		assertEquals(90, f.params.saturation);
		click(R.id.button_light);
		f.params.setSaturation(20);
		f.cancelAndClose();
		Idle.until(() -> !f.rendering);
		assertFalse(panelOpen());
		assertEquals(90, f.params.saturation);
	}

	@Test
	public void changeDuringARenderRendersAgain() throws Exception
	{
		f.params.borderIndex = 1;
		f.startRender();
		// get() only waits for the first render's work; the second startRender is issued before
		// the main looper is idled, while that render still counts as running.
		f.renderTask.get();
		f.params.borderIndex = 0;
		f.startRender();
		Idle.until(() -> !f.rendering);
		// With border 1, (1, 1) would show the border, so the photo colour there shows the second
		// request, with border 0, was rendered and not dropped.
		assertRgb(R0, G0, B0, shown(1, 1));
	}

	@Test
	public void chosenFilterFrameOverlayAndTextureRenderIntoTheCallbackBitmap()
	{
		tap(R.id.filter_RecyclerView, 1);
		int grey = shown(32, 32);
		// Filter 1 yields an equal grey in all three channels, lying between the photo's lowest
		// and highest channel.
		assertRgb(Color.red(grey), Color.red(grey), Color.red(grey), grey);
		assertTrue(Color.red(grey) > B0 && Color.red(grey) < R0);
		tap(R.id.filter_RecyclerView, 2);
		assertRgb(165, 147, 114, shown(32, 32));
		tap(R.id.filter_RecyclerView, 0);
		// With filter 0 back, border 1 colours the corner while the centre keeps the photo colour.
		tap(R.id.border_RecyclerView, 1);
		assertRgb(0xFA, 0xFA, 0xFA, shown(1, 1));
		assertRgb(R0, G0, B0, shown(32, 32));
		tap(R.id.overlay_RecyclerView, 1);
		// The corner still reads 0xFAFAFA, which a screen with red 0xFF would raise to 255, so the
		// overlay does not reach the border pixel.
		assertRgb(screen(0xFF, R0), screen(0xB7, G0), screen(0x4D, B0), shown(32, 32));
		assertRgb(0xFA, 0xFA, 0xFA, shown(1, 1));
		tap(R.id.overlay_RecyclerView, 0);
		tap(R.id.texture_RecyclerView, 1);
		// Texture 1 screens a different colour at (32, 32) than at (10, 10), so the texture is
		// checked point by point, not as one tint.
		assertRgb(screen(0xC0, R0), screen(0x80, G0), screen(0x40, B0), shown(32, 32));
		assertRgb(screen(0x20, R0), screen(0x20, G0), screen(0x20, B0), shown(10, 10));
	}

	@Test
	public void sliderMovesValueAndHintAndRendersOnRelease()
	{
		click(R.id.button_brightness);
		// The touch positions are computed from the bar's width, so the test waits until layout
		// has given it one.
		Idle.until(() -> a.findViewById(R.id.seek_bar_adjustment).getWidth() > 0);
		SeekBar bar = (SeekBar) a.findViewById(R.id.seek_bar_adjustment);
		TextView hint = (TextView) a.findViewById(R.id.seekbar_hint);
		int[] margins = new int[2];
		for (int i = 0; i < 2; i++)
		{
			// x lies at 20% and then 80% of the track between the paddings, e.g. a 300 px bar with
			// 10 px paddings gives 66 and 234.
			float x = bar.getPaddingLeft() + (i == 0 ? .2f : .8f) * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
			assertEquals(View.VISIBLE, hint.getVisibility());
			assertEquals(String.valueOf(bar.getProgress()), hint.getText().toString());
			// During the drag the param follows the bar as progress − 50, so progress 50 is
			// neutral, and no render starts until the finger lifts.
			assertEquals(bar.getProgress() - 50, f.params.brightness);
			margins[i] = ((LinearLayout.LayoutParams) hint.getLayoutParams()).leftMargin;
			assertFalse(f.rendering);
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
			assertEquals(View.INVISIBLE, hint.getVisibility());
			assertTrue(f.rendering);
			Idle.until(() -> !f.rendering);
		}
		// The second touch at 80% leaves progress near 80, so the bar runs from about 0 to 100.
		assertEquals(80, bar.getProgress(), 2);
		// The hint's left margin tracks the thumb: with touches 60% of the track apart, the two
		// margins must differ by more than a third of the bar's width.
		assertTrue(margins[0] + " " + margins[1], margins[1] - margins[0] > bar.getWidth() / 3);
	}

	@Test
	public void lockedItemOnlyPromptsUntilProIsOn()
	{
		click(R.id.button_frame);
		// Without pro, border 3 only shows the buy-pro toast; selection and params stay at 0 and
		// no render task is ever created.
		tap(R.id.border_RecyclerView, 3);
		assertEquals(a.getString(R.string.buy_pro), ShadowToast.getTextOfLatestToast());
		assertEquals(0, f.borderAdapter.selectedIndex());
		assertEquals(0, f.params.borderIndex);
		assertNull(f.renderTask);
		// Once pro is on, the same tap selects and renders border 3, whose colour then fills the
		// corner.
		f.setProEnabled(true);
		tap(R.id.border_RecyclerView, 3);
		assertEquals(3, f.borderAdapter.selectedIndex());
		assertRgb(0x29, 0xB6, 0xF6, shown(1, 1));
	}

	@Test
	public void freeItemsAreTheFirstHalfUpToFreeCount()
	{
		// Item 41, equal to freeCount, is still free while item 42 is locked, so an index stays
		// free up to and including freeCount; the texture list, with freeCount 2, accepts index 2
		// in the same way.
		assertEquals(41, f.filterAdapter.freeCount);
		tap(R.id.filter_RecyclerView, 42);
		assertEquals(0, f.filterAdapter.selectedIndex());
		assertNull(f.renderTask);
		tap(R.id.filter_RecyclerView, 41);
		assertEquals(41, f.params.filterIndex);
		assertEquals(2, f.textureAdapter.freeCount);
		tap(R.id.texture_RecyclerView, 2);
		assertEquals(2, f.params.textureIndex);
	}

	@Test
	public void paramsSurviveSavedStateThroughAParcel()
	{
		f.params.borderIndex = 2;
		f.params.setTemperature(70);
		f.params.fadeAmount = .3f;
		f.params.tiltSettings = new TiltSettings();
		f.params.tiltSettings.mode = TiltSettings.TiltMode.LINEAR;
		f.params.tiltSettings.centerX = .2f;
		Bundle state = new Bundle();
		// saveInstanceState fills the bundle with the activity's and its fragments' saved state.
		controller.saveInstanceState(state);
		// Writing the bundle to a Parcel and reading it back from position 0 forces EffectParams
		// and TiltSettings through their Parcelable code, since a bundle used directly could still
		// hold the same objects.
		Parcel p = Parcel.obtain();
		state.writeToParcel(p, 0);
		p.setDataPosition(0);
		// The test's class loader is passed so the bundle can find the app's Parcelable classes
		// when it unparcels them.
		Bundle restored = p.readBundle(getClass().getClassLoader());
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup(restored).get();
		EffectParams back = ((EffectFragment) b.getFragmentManager().findFragmentByTag("effects")).params;
		// A different object that compares as unchanged shows the params were rebuilt from the
		// parcel with every value hasChanged compares intact.
		assertNotSame(f.params, back);
		assertFalse(back.hasChanged(f.params));
		assertEquals(2, back.borderIndex);
		assertEquals(TiltSettings.TiltMode.LINEAR, back.tiltSettings.mode);
	}

	@Test
	public void copyFromHasChangedAndReset()
	{
		EffectParams p = new EffectParams();
		p.tiltSettings = new TiltSettings();
		p.setShadows(20);
		p.adjustmentSlot = 7;
		EffectParams q = new EffectParams();
		q.copyFrom(p);
		assertFalse(q.hasChanged(p));
		// copyFrom gives the copy its own TiltSettings, so editing q's size below leaves p
		// untouched and counts as a change.
		assertNotSame(p.tiltSettings, q.tiltSettings);
		q.tiltSettings.size = .4f;
		assertTrue(q.hasChanged(p));
		q.copyFrom(p);
		q.tiltSettings = null;
		// Null tilt settings against non-null ones also count as a change.
		assertTrue(q.hasChanged(p));
		q.copyFrom(p);
		q.setBlur(10);
		assertTrue(q.hasChanged(p));
		// reset brings the compared values back to those of a new EffectParams but leaves
		// adjustmentSlot at 7.
		q.reset();
		assertFalse(q.hasChanged(new EffectParams()));
		assertEquals(7, q.adjustmentSlot);
	}

	@Test
	public void textureAndLightBlendModes()
	{
		f.setProEnabled(true);
		tap(R.id.texture_RecyclerView, 2);
		// Texture 2 multiplies: each channel becomes photo × texture / 255, e.g. red 200 × 0x60 /
		// 255 = 75.
		assertRgb(R0 * 0x60 / 255, G0 * 0x90 / 255, B0 * 0xC0 / 255, shown(32, 32));
		tap(R.id.texture_RecyclerView, 3);
		// Texture 3 uses the overlay formula, branching on the photo channel: red 200 takes 255 −
		// 2 × 55 × 31 / 255 = 242, while green 100 and blue 50 take 2 × photo × 0xE0 / 255, e.g.
		// 175 for green.
		assertRgb(255 - 2 * (255 - R0) * (255 - 0xE0) / 255, 2 * G0 * 0xE0 / 255, 2 * B0 * 0xE0 / 255, shown(32, 32));
		tap(R.id.texture_RecyclerView, 0);
		tap(R.id.overlay_RecyclerView, 2);
		// Overlay 2 is checked against one fixed colour at the centre; overlay 3 goes back to a
		// screen blend.
		assertRgb(0xF4, 0x8F, 0xB1, shown(32, 32));
		tap(R.id.overlay_RecyclerView, 3);
		assertRgb(screen(0xFF, R0), screen(0xF1, G0), screen(0x76, B0), shown(32, 32));
	}
}
