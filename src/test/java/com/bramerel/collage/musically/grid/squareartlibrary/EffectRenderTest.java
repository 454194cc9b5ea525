/*
 * Checks how renders look rather than which controls were touched: each test opens MainActivity on
 * a 48×48 synthetic photo, sets EffectParams or a slider, renders, and compares whole-image
 * measures of the shown bitmap with the same measures of the input. A Px scores one pixel together
 * with its left neighbour, and mean averages it over a band of columns to give each Metric.
 * EffectFragment's static filter and stats code is also called directly, without going through the
 * panel.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.bramerel.collage.musically.grid.Idle;
import com.bramerel.collage.musically.grid.MainActivity;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectRenderTest
{
	MainActivity a;
	EffectFragment f;

	interface Px { double of(int c, int left); }

	interface Metric { double of(Bitmap b); }

	/** A warm ramp from dark to light with a fine checker over it. */
	static Bitmap photo()
	{
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++)
			{
				// 40 + 3x runs from 40 to 181 and the checker adds or takes 12, so channels stay
				// within 8 to 213 and nothing clips; light grows with x, making columns 32 to 47
				// the bright end and 1 to 15 the dark end.
				int g = 40 + x * 3 + ((x + y) % 2 == 0 ? 12 : -12);
				b.setPixel(x, y, Color.rgb(g + 20, g, g - 20));
			}
		return b;
	}

	static Bitmap solid(int color)
	{
		Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	void open(Bitmap photo)
	{
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.openPhoto(photo);
		f = a.effectFragment;
	}

	/**
	 * refreshPreview starts the render; a copy of the shown bitmap is returned so the caller keeps
	 * pixels of its own.
	 */
	Bitmap render()
	{
		f.refreshPreview();
		Idle.until(() -> !f.rendering);
		return shown();
	}

	Bitmap shown()
	{
		return ((BitmapDrawable) a.photoView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * An unweighted average of the three channels.
	 */
	static double lum(int c)
	{
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3.0;
	}

	/** The mean of px over columns from..to-1 (from at least 1), each pixel with its left neighbour. */
	static double mean(Bitmap b, int from, int to, Px px)
	{
		double sum = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = from; x < to; x++) sum += px.of(b.getPixel(x, y), b.getPixel(x - 1, y));
		return sum / b.getHeight() / (to - from);
	}

	@Test
	public void eachSliderMovesTheRenderItsWay()
	{
		open(photo());
		// all neutral: the render is the photo itself
		assertTrue(render().sameAs(photo()));
		int[] buttons = { R.id.button_brightness, R.id.button_contrast, R.id.button_temperature, R.id.button_saturation, R.id.button_tint,
			R.id.button_sharpen, R.id.button_blur, R.id.button_highlights, R.id.button_shadows };
		int[] values = { 80, 80, 80, 80, 80, 100, 100, 90, 90 };
		Px light = (c, l) -> lum(c), edge = (c, l) -> Math.abs(lum(c) - lum(l));
		// each grows the way the slider's name says
		Metric[] metrics = { b -> mean(b, 1, 48, light), b -> mean(b, 32, 48, light) - mean(b, 1, 16, light),
			b -> mean(b, 1, 48, (c, l) -> Color.red(c) - Color.blue(c)),
			b -> mean(b, 1, 48, (c, l) -> Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)))),
			b -> mean(b, 1, 48, (c, l) -> (Color.red(c) + Color.blue(c)) / 2.0 - Color.green(c)), b -> mean(b, 1, 48, edge),
			b -> -mean(b, 1, 48, edge), b -> mean(b, 32, 48, light), b -> mean(b, 1, 16, light) };
		for (int i = 0; i < 9; i++)
		{
			// Params are reset each round so only one slider is off neutral; myClickHandler picks
			// which value the shared seek bar drives.
			f.params.reset();
			f.myClickHandler(buttons[i]);
			f.seekBar.setProgress(values[i]);
			Bitmap moved = render();
			// The moved render must beat the untouched photo's score by more than 2.
			assertTrue("slider " + i, metrics[i].of(moved) > metrics[i].of(photo()) + 2);
		}
	}

	@Test
	public void autoCorrectBrightensADarkPhoto()
	{
		Bitmap dark = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 48; x++) dark.setPixel(x, y, Color.rgb(20 + x, 15 + y, 10 + x));
		open(dark);
		// Auto correct starts its own render, hence the wait, and must raise both brightness and
		// mean light, the latter by more than 5.
		f.myClickHandler(R.id.button_auto_set_parameters);
		Idle.until(() -> !f.rendering);
		assertTrue(f.params.brightness > 0);
		assertTrue(mean(shown(), 1, 48, (c, l) -> lum(c)) > mean(dark, 1, 48, (c, l) -> lum(c)) + 5);
	}

	@Test
	public void patternPosterizesAndVignetteDarkensTheCorners()
	{
		open(solid(Color.rgb(60, 130, 200)));
		// Pattern 2 turns every pixel of rgb(60, 130, 200) into exactly rgb(0, 127, 255): 60 goes
		// to 0, 130 to 127 and 200 to 255.
		f.params.patternIndex = 2;
		int[] pixels = new int[48 * 48], expected = new int[48 * 48];
		render().getPixels(pixels, 0, 48, 0, 0, 48, 48);
		Arrays.fill(expected, Color.rgb(0, 127, 255));
		assertArrayEquals(expected, pixels);

		// open builds a fresh activity, so the pattern set above no longer applies.
		open(solid(Color.rgb(200, 200, 200)));
		f.params.vignetteStrength = .8f;
		Bitmap b = render();
		// The vignette leaves the centre exactly as it was and darkens both opposite corners from
		// 200 to below 80.
		assertEquals(Color.rgb(200, 200, 200), b.getPixel(24, 24));
		assertTrue(Color.red(b.getPixel(0, 0)) < 80 && Color.red(b.getPixel(47, 47)) < 80);
	}

	@Test
	public void everyFilterIsItsOwnGrade()
	{
		// initPaints is called directly because this test opens no activity before using the
		// static applyFilter.
		EffectFragment.initPaints();
		Bitmap[] out = new Bitmap[34];
		for (int i = 0; i < 34; i++)
		{
			out[i] = photo();
			EffectFragment.applyFilter(i, out[i]);
			// Each of the 34 filters is applied in place to a fresh photo and compared with every
			// earlier one, so no two filters may give identical pixels.
			for (int j = 0; j < i; j++) assertFalse(i + " = " + j, out[i].sameAs(out[j]));
		}
	}

	@Test
	public void statsOfAKnownBitmap()
	{
		Bitmap b = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
		int[] greys = { 0, 51, 51, 204 };
		for (int x = 0; x < 4; x++) b.setPixel(x, 0, Color.rgb(greys[x], greys[x], greys[x]));
		float[] stats = new float[4];
		// applyStats fills the given 4-entry array in place; the array is reused for the solid
		// bitmap, where only its last entry is checked.
		EffectFragment.applyStats(b, stats);
		assertArrayEquals(new float[] { .3f, .3f, .2f, 1 }, stats, .002f);
		EffectFragment.applyStats(solid(Color.rgb(200, 100, 50)), stats);
		assertEquals(4, stats[3], .001f);
	}
}
