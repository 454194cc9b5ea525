/*
 * Edits one photo: it keeps an unmodified source bitmap and an EffectParams of choices, and a
 * RenderTask copies the source into editedBitmap, draws the chosen pattern, tilt-shift, colour
 * filter, adjustments, vignette, overlay, texture and border over it, then hands the result to the
 * BitmapCallback. Option strips, the adjustment slider, tab buttons and a child TiltFragment write
 * into params, and most of them then call startRender, which runs one task at a time and folds
 * requests made meanwhile into one follow-up render. Each button click snapshots params into
 * tempParams, and back, the cancel button and cancelAndClose copy that snapshot back through
 * commitIfChanged. The static pixel helpers (grade, mapPixels, applyVignette, smoothed) change a
 * mutable bitmap in place. onActivityCreated must have run, for params, paints, adapters and
 * views, and setSourceBitmap must have been called before anything renders.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import java.util.Random;

import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.b.AsyncRenderTask;
import com.bramerel.collage.musically.grid.tilt.TiltFragment;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;
import com.bramerel.collage.musically.grid.tilt.TiltShiftRenderer;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

/**
 * The render only reads sourceBitmap and writes into editedBitmap, which is reused from one render
 * to the next until setSourceBitmap clears it.
 */
public class EffectFragment extends Fragment
{
	/**
	 * When true, onCreate calls EffectResources.releaseCaches with the activity before anything
	 * else is set up.
	 */
	static boolean releaseOnCreate = false;
	/**
	 * Null until onActivityCreated assigns it from saved state, the arguments or a new
	 * EffectParams, so no method that reads it may run earlier.
	 */
	public EffectParams params=null;
	/**
	 * One adapter per option strip, built in setupAdapters; syncSelections pushes params' index
	 * fields into them and readSelections pulls them back.
	 */
	OptionAdapter textureAdapter, borderAdapter, overlayAdapter, filterAdapter;
	/**
	 * When set, it replaces the border strip's listener, commitIfChanged calls it with the
	 * restored border index, and applyEffects skips drawing the border.
	 */
	OptionAdapter.OnOptionSelectedListener selectionOverride = null;
	/**
	 * Handles filter indexes from 34 up; created in onActivityCreated, or lazily in applyEffects
	 * if still null.
	 */
	LightFilterHelper lightFilters;

	Context appContext;
	public static Paint sepiaPaint;

	/**
	 * Child 0 is shown while a control panel is open (showControl) and child 1 once it is closed.
	 */
	private ViewSwitcher viewSwitcher;
	/**
	 * Children used here: 0 effects, 1 frames, 2 light overlays, 3 textures, 4 the slider shared
	 * by every adjustment tab, 5 tilt-shift.
	 */
	ViewFlipper controlFlipper;
	private Animation slideInLeft, slideOutLeft;
	private Animation slideInRight, slideOutRight;
	/**
	 * Read only in onCreateView, so setShowNavigation must be called before the view is created.
	 */
	private boolean showNavigation;
	/**
	 * Looked up on first use in showControl; visible only while an adjustment tab (4 to 12) is
	 * open.
	 */
	View autoSetButton;

	/**
	 * Created on the first prepareMask call and kept for later masks.
	 */
	BitmapBlurrer blurrer;
	/**
	 * Blurred copy of the source used as the tilt-shift mask; built on demand by prepareMask and
	 * dropped by replaceSourceBitmap because it belongs to the old source.
	 */
	Bitmap tiltMask;

	TextView seekHint;
	/**
	 * Indexed by tab number, as used by showControl and tabLabel; filled on the first showTab
	 * call.
	 */
	Button buttons[];
	TextView labelView;
	SeekBar seekBar;
	LinearLayout.LayoutParams hintParams;
	Activity activity;
	RenderTask renderTask;

	/**
	 * Set in onPreExecute and cleared in onPostExecute, or in doInBackground when the fragment is
	 * no longer added.
	 */
	boolean rendering = false;

	public static Paint grayPaint;
	public ProgressDialog progressDialog;
	EffectResources.OnProActionListener proListener;
	EffectResources.BlendModeListener blendListener;
	BitmapCallback callback;
	EffectResources.OnReadyListener readyListener;
	EffectListeners.OnTabListener tabListener;
	EffectListeners.ProgressListener progressListener;
	/**
	 * Passed to every OptionAdapter as its icon size.
	 */
	private int iconSize = 1000;
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener();
	/**
	 * Snapshot of params taken by myClickHandler and commitAndClose; commitIfChanged copies it
	 * back into params when they differ.
	 */
	EffectParams tempParams = new EffectParams();

	public interface BitmapCallback
	{
		void onBitmap(Bitmap bitmap);
	}

	/**
	 * Index 0 leaves the bitmap as it is, 1 and 2 draw through grayPaint and sepiaPaint
	 * (initPaints must have run), and 3 to 33 each call grade with fixed values.
	 */
	public static void applyFilter(final int filterIndex, final Bitmap bitmap){
		int filterApply = filterIndex;
		// Indexes from 34 up are preset filters handled by LightFilterHelper in applyEffects, so
		// here they are turned into 0 and fall to case -1.
		if(filterIndex>=34) filterApply = 0;
		// The switch runs on filterApply - 1, so case k applies filter k + 1: filter 5 reaches
		// case 4 and applyEffect5. On ECLAIR_MR1 the whole switch is skipped and no filter is
		// applied.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1) switch(filterApply-1)
		{
		case -1:
			break;
		case 0:
			applyGrayscale(bitmap);
			break;
		case 1:
			applySepia(bitmap);
			break;
		case 2:
			applyEffect3(bitmap);
			break;
		case 3:
			applyEffect4(bitmap);
			break;
		case 4:
			applyEffect5(bitmap);
			break;
		case 5:
			applyEffect6(bitmap);	
			break;
		case 6:
			applyEffect7(bitmap);				
			break;
		case 7:
			applyEffect8(bitmap);
			break;
		case 8:
			applyEffect9(bitmap);	
			break;
		case 9:
			applyEffect10(bitmap);
			break;
		case 10:
			applyEffect11(bitmap); 
			break;
		case 11:
			applyEffect12(bitmap);
			break;
		case 12:
			applyEffect13(bitmap);				
			break;
		case 13:
			applyEffect14(bitmap);
			break;
		case 14:
			applyEffect15(bitmap); 
			break;
		case 15:
			applyEffect16(bitmap);
			break;
		case 16:
			applyEffect17(bitmap);				
			break;
		case 17:
			applyEffect18(bitmap);
			break;
		case 18:
			applyEffect19(bitmap);				
			break;
		case 19:
			applyEffect20(bitmap);
			break;
		case 20:
			applyEffect21(bitmap);				
			break;
		case 21:
			applyEffect22(bitmap);				
			break;
		case 22:
			applyEffect23(bitmap);			
			break;
		case 23:
			applyEffect24(bitmap);				
			break;
		case 24:
			applyEffect25(bitmap);				
			break;
		case 25:
			applyEffect26(bitmap);
			break;
		case 26:
			applyEffect27(bitmap);				
			break;
		case 27:
			applyEffect28(bitmap);		
			break;
		case 28:
			applyEffect29(bitmap);
			break;
		case 29:
			applyEffect30(bitmap);				
			break;
		case 30:
			applyEffect31(bitmap);				
			break;
		case 31:
			applyEffect32(bitmap);
			break;
		case 32:
			applyEffect33(bitmap);				
			break;
		default:
			break;
		}

	}
	/**
	 * grade's arguments in order: saturation, contrast, red, green and blue gains, then red, green
	 * and blue offsets in 0..255 units. Here saturation .9, contrast 1.1, red gain 1.1, blue gain
	 * .85, red +10 and blue -10.
	 */
	private static void applyEffect3(Bitmap bitmap)	{
		grade(bitmap, .9f, 1.1f, 1.1f, 1, .85f, 10, 0, -10);
	}
	private static void applyEffect4(Bitmap bitmap) {
		grade(bitmap, .9f, 1.05f, .9f, 1, 1.15f, -10, 0, 10);
	}
	private static void applyEffect5(Bitmap bitmap) {
		// Saturation 1.6 and contrast 1.15 with channels and offsets left neutral.
		grade(bitmap, 1.6f, 1.15f, 1, 1, 1, 0, 0, 0);
	}
	private static void applyEffect6(Bitmap bitmap) { 
		grade(bitmap, .6f, .75f, 1, 1, 1, 25, 20, 20);
	}
	private static void applyEffect7(Bitmap bitmap) {
		grade(bitmap, 1.1f, 1.1f, .9f, 1.1f, .85f, -5, 10, 0);
	}
	private static void applyEffect8(Bitmap bitmap) {
		grade(bitmap, 1, 1, 1.1f, .9f, 1.05f, 15, -5, 10);
	}
	private static void applyEffect9(Bitmap bitmap) {
		grade(bitmap, 1.2f, 1.05f, 1.15f, 1.05f, .75f, 10, 5, -15);
	}
	private static void applyEffect10(Bitmap bitmap) { 
		grade(bitmap, 1.1f, 1.1f, .85f, 1.05f, 1.1f, -10, 5, 15);
	}
	private static void applyEffect11(Bitmap bitmap) {
		// Saturation 0 gives a grey image; contrast 1.4 and -10 on every channel then darken it.
		grade(bitmap, 0, 1.4f, 1, 1, 1, -10, -10, -10);
	}
	/**
	 * These three keep saturation 0 and then tint the grey through unequal gains and offsets, here
	 * blue gain 1.2 and +30 blue.
	 */
	private static void applyEffect12(Bitmap bitmap) { 
		grade(bitmap, 0, 1.1f, .7f, .95f, 1.2f, 0, 10, 30);
	}
	private static void applyEffect13(Bitmap bitmap) {
		grade(bitmap, 0, 1.05f, 1.2f, .85f, .8f, 20, 0, 0);
	}
	private static void applyEffect14(Bitmap bitmap) {
		grade(bitmap, 0, 1, .85f, 1.1f, .85f, 0, 15, 0);
	}
	private static void applyEffect15(Bitmap bitmap) { 
		grade(bitmap, .4f, 1.3f, 1, 1, 1, 5, 5, 5);
	}
	private static void applyEffect16(Bitmap bitmap)	{
		grade(bitmap, 1.3f, 1.3f, 1.05f, 1, .95f, 0, 0, 0);
	}
	private static void applyEffect17(Bitmap bitmap) {
		grade(bitmap, .8f, .95f, 1.05f, .9f, 1.15f, 10, 0, 20);
	}
	private static void applyEffect18(Bitmap bitmap) {
		grade(bitmap, 1, 1.05f, 1.1f, .85f, 1, 0, -10, 15);
	}
	private static void applyEffect19(Bitmap bitmap) {
		grade(bitmap, 1.1f, .9f, 1.05f, 1.05f, .95f, 20, 15, 0);
	}
	private static void applyEffect20(Bitmap bitmap) { 
		grade(bitmap, 1.2f, 1.1f, .85f, 1.1f, .9f, -15, 0, -10);
	}
	private static void applyEffect21(Bitmap bitmap) {
		grade(bitmap, 1.2f, 1.05f, .8f, 1, 1.2f, -10, 5, 20);
	}
	private static void applyEffect22(Bitmap bitmap) {
		grade(bitmap, .8f, 1.1f, 1.2f, 1, .7f, 20, 5, -20);
	}
	private static void applyEffect23(Bitmap bitmap) { 
		grade(bitmap, .5f, 1.1f, .9f, 1.05f, 1.2f, 0, 10, 25);
	}
	private static void applyEffect24(Bitmap bitmap) {
		grade(bitmap, .9f, 1, 1.1f, 1, .8f, 25, 15, 0);
	}
	private static void applyEffect25(Bitmap bitmap) {
		grade(bitmap, .9f, .7f, 1, 1, 1, 15, 15, 25);
	}
	private static void applyEffect26(Bitmap bitmap) { 
		grade(bitmap, 1.1f, 1.2f, 1, 1.05f, 1.1f, -5, 0, 5);
	}
	private static void applyEffect27(Bitmap bitmap)	{
		grade(bitmap, 1, .95f, 1.1f, 1, .95f, 20, 10, 5);
	}
	private static void applyEffect28(Bitmap bitmap) {
		grade(bitmap, .9f, 1, .9f, 1.1f, 1, 0, 20, 10);
	}
	private static void applyEffect29(Bitmap bitmap) {
		// Contrast 1.1 and every channel lowered by 30.
		grade(bitmap, 1, 1.1f, 1, 1, 1, -30, -30, -30);
	}
	private static void applyEffect30(Bitmap bitmap) { 
		// Contrast .95 and every channel raised by 30.
		grade(bitmap, 1, .95f, 1, 1, 1, 30, 30, 30);
	}
	private static void applyEffect31(Bitmap bitmap) {
		grade(bitmap, 1.3f, 1.1f, 1.2f, .9f, .8f, 15, -5, -10);
	}
	private static void applyEffect32(Bitmap bitmap) {
		grade(bitmap, .7f, .9f, 1.05f, 1, .85f, 20, 15, 0);
	}
	private static void applyEffect33(Bitmap bitmap) { 
		grade(bitmap, .8f, 1.2f, .8f, .85f, 1.1f, -20, -15, 10);
	}

	/**
	 * Draws the bitmap onto itself through saturation s, then per-channel gains r, g, b, then
	 * contrast k around mid-grey, then per-channel offsets ro, go, bo.
	 */
	private static void grade(Bitmap bitmap, float s, float k, float r, float g, float b, float ro, float go, float bo)
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(s);
		// m keeps value 128 fixed under contrast k: 128 * k + 128 * (1 - k) = 128. With k = 1.1, m
		// = -12.8, so a red of 200 with gain 1 becomes 220 - 12.8 = 207.2 and 50 becomes 42.2,
		// before the offset.
		float m = 128 * (1 - k);
		// Rows are red, green, blue and alpha output; each gain is multiplied by k so contrast and
		// gain act in one step, and the alpha row copies alpha unchanged. postConcat makes this
		// run after the saturation step.
		matrix.postConcat(new ColorMatrix(new float[] { r * k, 0, 0, 0, m + ro, 0, g * k, 0, 0, m + go, 0, 0, b * k, 0, m + bo, 0, 0, 0, 1, 0 }));
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// The bitmap is drawn onto itself through the filter, so it must be mutable.
		new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
	}
	
	/**
	 * Posterizes every colour channel; index must be at least 1 because it divides.
	 */
	public static void applyLevel(Bitmap bitmap, int index)
	{
		// index + 1 levels a channel, black and white among them
		int[] levels = new int[256];
		// Integer steps: with index 1, values 0 to 127 give 0 and 128 to 255 give 255; with index
		// 3, v * 4 / 256 gives 0 to 3, mapped to 0, 85, 170 and 255.
		for (int v = 0; v < 256; v++) levels[v] = v * (index + 1) / 256 * 255 / index;
		// No grain and no soft bitmap, so each channel only goes through levels and alpha is kept.
		mapPixels(bitmap, levels, 0, null, 0);
	}
	/**
	 * stats needs at least four slots; every pixel of the bitmap is read.
	 */
	public static void applyStats(Bitmap bitmap, float[] stats)
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight(), n = w * h;
		int[] pixels = new int[n], histogram = new int[256];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		double sum = 0, squares = 0, red = 0, blue = 0;
		for (int c : pixels)
		{
			// Luminance from 299/587/114 weights summing to 1000, so lum stays within 0..255 and
			// can index histogram.
			int r = c >> 16 & 255, b = c & 255, lum = (r * 299 + (c >> 8 & 255) * 587 + b * 114) / 1000;
			histogram[lum]++;
			sum += lum;
			squares += lum * lum;
			red += r;
			blue += b;
		}
		int median = 0;
		// Walks the cumulative histogram until it covers at least half the pixels: with n = 10,
		// histogram[0] = 3 and histogram[1] = 4, count goes 3 then 7, and the loop stops with
		// median 1.
		for (int count = histogram[0]; count * 2 < n; count += histogram[++median]);
		// mean luminance, its standard deviation and its median, each 0..1, then mean red over mean blue
		stats[0] = (float) (sum / n / 255);
		// Standard deviation as the square root of mean of squares minus squared mean, scaled to
		// 0..1.
		stats[1] = (float) (Math.sqrt(squares / n - sum / n * sum / n) / 255);
		stats[2] = median / 255f;
		// Both sums share the same n, so their ratio equals mean red over mean blue.
		stats[3] = (float) (red / blue);
	}
	/**
	 * Number of statistics applyStats fills and hasAutoStats checks.
	 */
	int autoStatCount = 4;
	/**
	 * Filled by autoCorrect and reused by later calls while hasAutoStats holds.
	 */
	float[] autoStats;

	/**
	 * True only when the array exists and each of its first autoStatCount entries is above 0; a
	 * zero statistic, such as the mean of an all-black image, makes autoCorrect measure again on
	 * every call.
	 */
	boolean hasAutoStats()
	{
		if (autoStats == null) return false;
		for (int i = 0; i < autoStatCount; i++)
		{
			if (autoStats[i] <= 0) return false;
		}
		return true;
	}

	/**
	 * The old tilt mask was blurred from the old source, so it is recycled and cleared;
	 * prepareMask builds a new one when needed.
	 */
	public void replaceSourceBitmap(Bitmap newSource)
	{
		setSourceBitmap(newSource);
		if (tiltMask != null && !tiltMask.isRecycled()) tiltMask.recycle();
		tiltMask = null;
	}

	/**
	 * Does nothing while a usable mask exists; needs sourceBitmap set.
	 */
	public void prepareMask(Context c)
	{
		if (tiltMask == null || tiltMask.isRecycled())
		{
			if (blurrer == null) blurrer = new BitmapBlurrer();
			// Only the width is used, squared, so the radius grows with width alone.
			float pixelSize = (float) sourceBitmap.getWidth() * sourceBitmap.getWidth();
			float radius = 15 * (float) Math.sqrt((pixelSize / (1024.f * 1024.f * 4.f)));
			// Radius is 15 at a width of 2048, since 2048² / (1024² * 4) = 1, and 7.5 at 1024; at
			// 200 it works out to about 1.46 and is raised to this floor.
			if (radius < 1.5f) radius = 1.5f;
			// The int cast truncates, so the 1.5 floor becomes a radius of 1.
			tiltMask = blurrer.blur(c, sourceBitmap, (int) radius);
		}
	}

	/**
	 * One render pass: it shows the dialog, draws into editedBitmap in the background, then hands
	 * editedBitmap to callback when isAdded() holds.
	 */
	class RenderTask extends AsyncRenderTask<Void, Void, Void>
	{
		/**
		 * A 40% copy of the source, kept between calls and posterized in place.
		 */
		Bitmap previewBitmap;
		/**
		 * The level previewBitmap was last posterized to; -1 means none yet.
		 */
		int previewIndex = -1;
		Matrix scaleMatrix = new Matrix();
		Paint previewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		/**
		 * Returns the cached preview when index matches; otherwise it refreshes the 40% copy from
		 * the source and posterizes it with applyLevel(index), so index must be at least 1.
		 */
		public Bitmap getPreview(int index)
		{
			if (previewIndex == index && previewBitmap != null) return previewBitmap;

			int adjustIndex = index;

			// The first call allocates the preview; later calls reuse it, so its size is fixed by
			// the source present at that first call.
			if (previewBitmap == null)
			{
				int width = Math.round(sourceBitmap.getWidth() * .4f);
				int height = Math.round(sourceBitmap.getHeight() * .4f);
				// round up to even dimensions
				if (width % 2 == 1) width++;
				if (height % 2 == 1) height++;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				{
					// Scaled without filtering, for example 1003 × 750 becomes 402 × 300 after
					// rounding to even sizes.
					previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
				}
				else
				{
					Options options = new Options();
					options.inDither = true;
					options.inScaled = false;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inPurgeable = true;
					previewBitmap = BitmapBlurrer.blur(sourceBitmap, width, height, false);
				}
			}
			else
			{
				// applyLevel has already changed the cached preview, so the source is drawn over
				// it again at .4 scale before the next level.
				Canvas c = new Canvas(previewBitmap);
				scaleMatrix.reset();
				scaleMatrix.postScale(.4f, .4f);
				c.drawBitmap(sourceBitmap, scaleMatrix, previewPaint);
			}
			applyLevel(previewBitmap, adjustIndex);
			previewIndex = index;
			return previewBitmap;
		}

		void applyAdjustments(Bitmap bitmap)
		{
			EffectFragment.applyAdjustments(bitmap, params.brightness, params.contrast, params.getVignette(), params.getSaturationFactor(), params.getGrain(),
				params.fadeAmount, params.softness, params.getTemperature(), params.getTint(), params.getSharpen(), params.getBlur(), params.getHighlights(), params.getShadows());
		}

		/**
		 * editedBitmap is reused across renders; each pass first restores it from the source so
		 * effects never stack.
		 */
		@Override
		protected Void doInBackground(Void... args)
		{
			// When the fragment is detached, the task only clears rendering and returns.
			if (isAdded())
			{
				// The first render makes a mutable ARGB_8888 copy; setSourceBitmap clears
				// editedBitmap, so a kept bitmap has the current source's size.
				if (editedBitmap == null)
				{
					editedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				else
				{
					Canvas tempCanvas = new Canvas(editedBitmap);
					Paint bitmappaint = new Paint();
					tempCanvas.drawBitmap(sourceBitmap, 0, 0, bitmappaint);
				}

				Canvas canvas = new Canvas(editedBitmap);
				Paint tempPaint = new Paint();
				canvas.drawBitmap(sourceBitmap, 0, 0, tempPaint);
				// patternIndex is passed to getPreview as a posterize level, so 1 gives two levels
				// per channel.
				if (params.patternIndex > 0)
				{
					Bitmap pattern = getPreview(params.patternIndex);
					Canvas patternCanvas = new Canvas(editedBitmap);
					scaleMatrix.reset();
					// Scaling by 2.5 undoes the preview's .4 scale, so the posterized pattern
					// covers the full image.
					scaleMatrix.postScale(2.5f, 2.5f);
					patternCanvas.drawBitmap(pattern, scaleMatrix, previewPaint);
				}

				// The mask is built on first need, from the current activity.
				if (EffectFragment.this.params.tiltSettings != null && EffectFragment.this.params.tiltSettings.mode != TiltSettings.TiltMode.NONE
					&& tiltMask == null)
				{
					prepareMask(getActivity());
				}
				if (EffectFragment.this.params.tiltSettings != null && tiltMask != null
					&& EffectFragment.this.params.tiltSettings.mode != TiltSettings.TiltMode.NONE)
				{
					TiltShiftRenderer.render(canvas, tiltMask, editedBitmap.getWidth(), editedBitmap.getHeight(),
						EffectFragment.this.params.tiltSettings);
					// Each tilt-shift render also gets the light default vignette.
					applyDefaultVignette(editedBitmap);
				}

				// isAdded() is checked again after the tilt stage. If it fails, the task cancels itself
				// and skips the effect chain.
				if (isAdded())
				{
					applyEffects(editedBitmap);
					return null;
				}
				cancel(true);
			}
			rendering = false;
			return null;
		}

		/**
		 * Order: colour filter, adjustments, extra vignette, overlay, texture, then border, each
		 * drawn over the last.
		 */
		void applyEffects(Bitmap bitmap)
		{
				// Indexes 0 to 33 go to applyFilter; higher ones are preset numbers counted from
				// 34, so 36 applies preset 2.
				if (params.filterIndex <= 33)
				{
					applyFilter(params.filterIndex, bitmap);
				}
				else
				{
					if (lightFilters == null) lightFilters = new LightFilterHelper(appContext);
					lightFilters.applyPresetAt(bitmap, params.filterIndex - 34);
				}

			// Adjustments run only when some value is off neutral: 0 for every field except a
			// saturation factor of 1 and 50 for temperature, tint, highlights and shadows.
			if (params.brightness != 0 || params.contrast != 0 || params.getVignette() != 0 || params.getSaturationFactor() != 1.0f || params.getGrain() != 0
				|| params.fadeAmount != 0 || params.softness != 0 || params.getTemperature() != 50 || params.getTint() != 50 || params.getSharpen() != 0
				|| params.getBlur() != 0 || params.getHighlights() != 50 || params.getShadows() != 50)
			{
				applyAdjustments(bitmap);
			}
				// vignetteStrength is used as the corner opacity, grey level 18 at alpha
				// vignetteStrength * 255.
				if (params.vignetteStrength > 0)
				{
						applyVignette(bitmap, 18, params.vignetteStrength);

				}
			// Null when the fragment is detached, the index is 0 or it is out of range; otherwise
			// a fresh bitmap that this method recycles after drawing.
			Bitmap layerBitmap = loadOverlayBitmap(params.overlayIndex);
			if (layerBitmap != null && !layerBitmap.isRecycled())
			{
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 && blendIndex(overlayAdapter.selectedIndex()) == 0)
				{
					blendLegacy(layerBitmap, bitmap, blendIndex(params.overlayIndex));
				}
				else
				{
					// blendIndex maps overlay 2 to 2, drawn over the image as it is, and every
					// other overlay to 1, drawn with SCREEN.
					drawBlended(layerBitmap, bitmap, blendIndex(params.overlayIndex));
				}
				layerBitmap.recycle();
			}

			// Both are drawn with the full-size resources since isPreview is false.
			drawTexture(bitmap, params.textureIndex, false);
			if (selectionOverride == null) drawBorder(bitmap, params.borderIndex, false);

			Canvas tempCanvas = new Canvas(bitmap);
			if(params.filterIndex<2)tempCanvas.drawBitmap(bitmap, 0, 0, new Paint());

		}

		@Override
		protected void onPostExecute(Void result)
		{
			rendering = false;
			try
			{
				// progressDialog may be null here, for example after onCreate reset it, so
				// failures from dismiss are swallowed.
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
			}
			if (isAdded())
			{
				callback.onBitmap(editedBitmap);
			}
			// Settings changed while this render ran, so one more render shows them.
			if (pendingCount > 0)
			{
				pendingCount = 0;
				// renderTask is cleared first so startRender's null check lets a new task start
				// regardless of this task's status.
				renderTask = null;
				startRender();
			}

		}

		/**
		 * Runs before the background work; the dialog is created with appContext on first use and
		 * a failing show is ignored.
		 */
		@Override
		protected void onPreExecute()
		{
			rendering = true;
			try
			{
				if (progressDialog == null) progressDialog = new ProgressDialog(appContext);
				progressDialog.show();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Set by setSourceBitmap; loadOverlayBitmap compares them with the overlay's size to decide on
	 * rotation.
	 */
	int sourceWidth, sourceHeight;
	private Bitmap sourceBitmap;
	/**
	 * Render target, same size as the source; myClickHandler also passes it to the TiltFragment.
	 */
	Bitmap editedBitmap;

	/**
	 * Measures the source once, caching the result in autoStats, then turns the statistics into
	 * brightness, saturation, contrast and temperature values and renders through setAdjustments.
	 */
	void autoCorrect()
	{
		if (!hasAutoStats())
		{
			autoStats = new float[autoStatCount];
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();
			int shrinkAmount = 1;
			int pixelCount = sourceBitmap.getWidth() * sourceBitmap.getHeight();
			// Below 810,000 pixels the full image is measured, below 4,000,000 each side is
			// halved, otherwise quartered: 3000 × 2000 is measured at 750 × 500.
			if (pixelCount < 1000 * 810)
			{
				shrinkAmount = 1;
			}
			else if (pixelCount < 2000 * 2000)
			{
				shrinkAmount = 2;
			}
			else
			{
				shrinkAmount = 4;
			}
			Bitmap shrunk;
			if (shrinkAmount > 1)
			{
				shrunk = Bitmap.createScaledBitmap(sourceBitmap, width / shrinkAmount, height / shrinkAmount, false);
				// A scaled copy in another config is converted to ARGB_8888 and the intermediate
				// copy recycled.
				if (shrunk.getConfig().compareTo(Config.ARGB_8888) != 0)
				{
					Bitmap temp = shrunk.copy(Config.ARGB_8888, false);
					shrunk.recycle();
					shrunk = temp;
				}
			}
			else
			{
				shrunk = sourceBitmap.copy(Config.ARGB_8888, false);
			}
			applyStats(shrunk, autoStats);
			shrunk.recycle();
		}
		// Guard before reading the four statistics, in applyStats order: mean, standard deviation,
		// median and red/blue ratio.
		if (autoStats == null || autoStats.length < autoStatCount) return;
		float avgLum = autoStats[0];
		float contrast = autoStats[1];
		float deviationMultiplier = autoStats[2];
		float colorDeviation = autoStats[3];
		int brightness = 50;
		// shift brightness only when the third statistic lies outside .46 - .54
		if (deviationMultiplier < .46 || deviationMultiplier > .54)
		{
			// A darker median raises brightness: median .2 gives (int) (50 + 45 * .3) = 63.
			brightness = (int) (50 + 45 * (.5 - deviationMultiplier));
		}
		else brightness = 50;
		int saturation = 50;

		// Saturation grows with mean luminance: mean .5 gives 60.
		if (avgLum > .1) saturation = (int) (50 + avgLum * 20);

		int contrastMod = 50;
		if (contrast > .17)
		{
			if (!(deviationMultiplier < 4)) deviationMultiplier = 1;
			// With median .5 and standard deviation .25, .5 * .25 * 25 + 50 = 53.125, truncated to
			// 53.
			contrastMod = (int) (deviationMultiplier * contrast * 25 + 50);
		}
		int tempVal = 50;
		// Ratios above 2 count as 2, so temperature drops at most to 40.
		if (colorDeviation > 2) colorDeviation = 2;
		if (colorDeviation < .90 || colorDeviation > 1.1)
		{
			// More red than blue cools the picture: ratio 1.5 gives 50 + (-.5 * 10) = 45; ratio .5
			// gives 55.
			tempVal = (int) (50 + (1 - colorDeviation) * 10);
		}

		setAdjustments(brightness, saturation, contrastMod, tempVal);
	}

	/**
	 * This must run before filters 1 and 2 are applied, because applyGrayscale and applySepia draw
	 * with these static paints. onActivityCreated calls it.
	 */
	public static void initPaints()
	{
		sepiaPaint = new Paint();
		ColorMatrix tempMatrix = new ColorMatrix();
		// Each output channel is a weighted sum of input red, green and blue; white becomes 255,
		// 255 and about 239 after clamping, since the blue row sums to .937. The fourth row keeps
		// alpha.
		tempMatrix.set(new float[] { .393f, .769f, 0.189f, 0, 0, .349f, .686f, 0.168f, 0, 0, .272f, .534f, 0.131f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f });
		sepiaPaint.setColorFilter(new ColorMatrixColorFilter(tempMatrix));

		grayPaint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * Builds the four option strips and shows params' choices in them; needs the view and params,
	 * so onActivityCreated calls it after params is set.
	 */
	private void setupAdapters()
	{
		OptionAdapter.OnOptionSelectedListener borderListener = new BorderAdapterListener();
		// When selectionOverride is set, it also takes over border selection.
		if (selectionOverride != null) borderListener = selectionOverride;
		borderAdapter = new OptionAdapter(EffectResources.borderThumbIds, borderListener, R.color.item_view_flipper_background_no_alpha,
				R.color.red_main, iconSize, EffectResources.loadItems(activity));
		borderAdapter.setValueListener(new BorderListener());

		textureAdapter = new OptionAdapter(EffectResources.textureThumbIds, new TextureAdapterListener(), R.color.item_view_flipper_background_no_alpha,
				R.color.red_main, iconSize, EffectResources.loadItems(activity));
		textureAdapter.setValueListener(new TextureListener());
		overlayAdapter = new OptionAdapter(EffectResources.overlayThumbIds, new OverlayAdapterListener(), R.color.item_view_flipper_background_no_alpha,
				R.color.red_main, iconSize, EffectResources.loadItems(activity));

		overlayAdapter.setValueListener(new OverlayListener());
		filterAdapter = new OptionAdapter(EffectResources.filterThumbIds, new FilterAdapterListener(), R.color.item_view_flipper_background_no_alpha,
				R.color.red_main, iconSize, EffectResources.loadItems(activity));
		filterAdapter.setValueListener(new FilterLevelListener());

		RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.border_RecyclerView);
		LinearLayoutManager mLayoutManager;
		mLayoutManager = new LinearLayoutManager(appContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(borderAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());


		recyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
		mLayoutManager = new LinearLayoutManager(appContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(textureAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
		mLayoutManager = new LinearLayoutManager(appContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(overlayAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView = (RecyclerView) getView().findViewById(R.id.filter_RecyclerView);
		mLayoutManager = new LinearLayoutManager(appContext);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(filterAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		textureAdapter.setSelected(params.textureIndex);
		borderAdapter.setSelected(params.borderIndex);
		overlayAdapter.setSelected(params.overlayIndex);
		// A stored filter index past the strip's item count is reset to 0 before selection.
		if (params.filterIndex >= filterAdapter.itemCount()) params.filterIndex = 0;
		filterAdapter.setSelected(params.filterIndex);
	}

	static int blendCode(int index)
	{
			return 0;
	}

	/**
	 * Overlay 2 maps to 2 and any other id to 1, the values drawBlended understands.
	 */
	static int blendIndex(int id)
	{
		if (id == 2) return 2;
		return 1;
	}

	private void commitIfChanged()
	{
		// Nothing happens when params matches tempParams under hasChanged. Otherwise params takes
		// tempParams's values, the adapters are re-selected and a render starts. Back (through
		// dismissPanel), cancelAndClose and the cancel button all go through here.
		if (!params.hasChanged(tempParams)) return;

		params.copyFrom(tempParams);
		textureAdapter.setSelected(params.textureIndex);
		borderAdapter.setSelected(params.borderIndex);
		// selectionOverride is told the restored border index as well as the border adapter.
		if (selectionOverride != null) selectionOverride.onOptionSelected(params.borderIndex);
		overlayAdapter.setSelected(params.overlayIndex);
		if (params.filterIndex >= filterAdapter.itemCount()) params.filterIndex = 0;
		filterAdapter.setSelected(params.filterIndex);
		startRender();
	}
	/**
	 * Render requests made while a task is running; onPostExecute turns any positive count into
	 * one new render.
	 */
	int pendingCount = 0;

	public void startRender()
	{
		// A new task starts only when none is running. Requests made while a render is running are
		// counted, and the running render starts one more when it ends. Exceptions from execute
		// are ignored.
		if (renderTask == null || renderTask.getStatus() != AsyncRenderTask.Status.RUNNING)
		{
			renderTask = new RenderTask();
			try
			{
				renderTask.execute();
			}
			catch (Exception e)
			{

			}
		}
		else
		{
			pendingCount++;
		}

	}

	/**
	 * Removes tiltFragment through the child fragment manager, so tiltFragment must be set.
	 */
	private void removeTiltFragment()
	{
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.remove(tiltFragment);
		transaction.commit();
	}
	/**
	 * Found by the tag "my_tilt_fragment" or created by the tilt-shift button in myClickHandler.
	 */
	TiltFragment tiltFragment;

	private static Bitmap blendLegacy(Bitmap src, Bitmap trg, int srcId)
	{
	return null;

	}

		/**
		 * Both draw the bitmap onto itself through a static paint from initPaints, so the bitmap
		 * must be mutable.
		 */
		private static void applySepia(Bitmap bitmap)
		{		

			Canvas tempCanvas = new Canvas(bitmap);
			tempCanvas.drawBitmap(bitmap, 0, 0, sepiaPaint);
		}
		private static void applyGrayscale(Bitmap bitmap)
		{		
			Canvas tempCanvas = new Canvas(bitmap);
			tempCanvas.drawBitmap(bitmap, 0, 0, grayPaint);
		}

	private static void applyVignette(Bitmap bitmap, int tint, float amount)
	{
		// For a 1000 × 1000 image the gradient radius is about 707; pixels within about 354 of the
		// centre stay untouched, and the corners get the full opacity, amount .1 giving alpha 25.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Paint paint = new Paint();
		// clear inside half the radius, then toward grey level tint at opacity amount in the corners
		paint.setShader(new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2, new int[] { Color.argb(0, tint, tint, tint),
			Color.argb(0, tint, tint, tint), Color.argb((int) (amount * 255), tint, tint, tint) }, new float[] { 0, .5f, 1 }, Shader.TileMode.CLAMP));
		new Canvas(bitmap).drawRect(0, 0, w, h, paint);
	}

	/**
	 * Stretches src over target and draws it with OVERLAY for blendIndex 0, SCREEN for 1 and
	 * normal drawing for 2.
	 */
	@SuppressLint("NewApi")
	public void drawBlended(Bitmap src, Bitmap target, int blendIndex)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		Mode blendMode = Mode.SCREEN;
		if (blendIndex == 0) blendMode = Mode.OVERLAY;
		PorterDuffXfermode pdX = new PorterDuffXfermode(blendMode);
		paint.setXfermode(blendIndex == 2 ? null : pdX);

		Matrix matrix = new Matrix();
		// Separate x and y factors: a 500 × 500 overlay on a 2000 × 1500 target gets sx 4 and sy
		// 3, so aspect is not kept.
		float sx = target.getWidth() / (float) src.getWidth();
		float sy = target.getHeight() / (float) src.getHeight();
		matrix.reset();
		Canvas canvas = new Canvas(target);
		matrix.postScale(sx, sy);
		canvas.drawBitmap(src, matrix, paint);
	}

	/**
	 * thumbSize is read from resources here, and the navigation row is shown only when
	 * setShowNavigation(true) came before this call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		thumbSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size) ;
		View view = inflater.inflate(R.layout.horizontal_fragment_effect, container, false);

		LinearLayout navLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_effect_navigation);
		navLayout.setVisibility(!showNavigation ? View.GONE : View.VISIBLE);
		return view;
	}
	/**
	 * Writes the four values into params, puts tint back to neutral 50, then refreshAll updates
	 * the controls and renders.
	 */
	public void setAdjustments(int brightness, int sat, int conStrength, int tempValue)
	{
			params.setBrightness(brightness);
			params.setContrast(conStrength);
			params.setSaturation(sat);
			params.setTemperature(tempValue);
			params.setTint(50);
	
		
		refreshAll();

	}
	/**
	 * Both fields are set again in onActivityCreated.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.appContext = getActivity();
		this.activity = getActivity();
	}
	/**
	 * editedBitmap is cleared so the next render or tilt-shift session copies the new source; the
	 * tilt mask stays, use replaceSourceBitmap to drop it too.
	 */
	public void setSourceBitmap(Bitmap bitmap)
	{
		this.sourceBitmap = bitmap;
		this.sourceWidth = this.sourceBitmap.getWidth();
		this.sourceHeight = this.sourceBitmap.getHeight();
		this.editedBitmap = null;
	}

	/**
	 * Stretches the chosen border over the bitmap; nothing is drawn when detached, for index 0 or
	 * for an index past borderFullIds.
	 */
	public synchronized void drawBorder(Bitmap aBitmap, int index, boolean isPreview)
	{
		if (!isAdded() || index == 0 || EffectResources.borderFullIds.length <= index) return;
		Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(blendCode(index)==1)drawPaint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
		Matrix scale;
		Bitmap border;
		float sx, sy;

		scale = new Matrix();

		// Previews decode the thumbnail, real renders the full-size border.
		if(isPreview) border = BitmapFactory.decodeResource(getResources(), EffectResources.borderThumbIds[index]);
		else border = BitmapFactory.decodeResource(getResources(), EffectResources.borderFullIds[index]);

		sx = aBitmap.getWidth() / (float) border.getWidth();
		sy = aBitmap.getHeight() / (float) border.getHeight();
		scale.reset();
		Canvas dstCanvas = new Canvas(aBitmap);
		scale.postScale(sx, sy);
		dstCanvas.drawBitmap(border, scale, drawPaint);

		// The decoded border belongs to this method and is recycled after drawing.
		if(border!=null && aBitmap != border)border.recycle();
	}
	int thumbSize;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (EffectFragment.releaseOnCreate)
			EffectResources.releaseCaches(getActivity());
		// Cleared so onPreExecute creates a new dialog for the current context.
		progressDialog = null;
	}
	public void setCallback(BitmapCallback callback)
	{
		this.callback = callback;
	}

	public void setProgressListener(EffectListeners.ProgressListener listener)
	{
		this.progressListener = listener;
	}

	public void setTabListener(EffectListeners.OnTabListener listener)
	{
		this.tabListener = listener;
	}

	/**
	 * Copies into the existing params object, so it works only after onActivityCreated; refreshAll
	 * then updates the controls and renders.
	 */
	public void setParams(EffectParams params)
	{
		this.params.copyFrom(params);
		refreshAll();
	}

	public void setShowNavigation(boolean showNavigation)
	{
		this.showNavigation = showNavigation;
	}

	/**
	 * Returns true only when a panel was open; closing it first restores the click snapshot
	 * through commitIfChanged, so back undoes the panel's edits.
	 */
	public boolean dismissPanel()
	{
		if (viewSwitcher.getDisplayedChild() == 0)
		{
			commitIfChanged();
			viewSwitcher.setDisplayedChild(1);
			return true;
		}
		return false;
	}

	/**
	 * -1 until onActivityCreated has found the flipper.
	 */
	public int currentControl()
	{
		if (controlFlipper != null) return controlFlipper.getDisplayedChild();
		return -1;
	}

	/**
	 * Shows the current slot's value on the slider; an unknown slot shows 50. seekBar must be set,
	 * which onActivityCreated does.
	 */
	void updateSeekBar()
	{
		int value = 50;
		if (params.adjustmentSlot == 0)
		{
			value = params.getBrightness();
		}
		else if (params.adjustmentSlot == 1)
		{
			value = params.getContrast();
		}
		else if (params.adjustmentSlot == 2)
		{
			value = params.getTemperature();
		}
		else if (params.adjustmentSlot == 3)
		{
			// Slot 3 reads the saturation field directly rather than through a getter.
			value = params.saturation;
		}
		else if (params.adjustmentSlot == 4)
		{
			value = params.getTint();
		}
		else if (params.adjustmentSlot == 5)
		{
			value = params.getSharpen();
		}
		else if (params.adjustmentSlot == 6)
		{
			value = params.getBlur();
		}
		else if (params.adjustmentSlot == 7)
		{
			value = params.getHighlights();
		}
		else if (params.adjustmentSlot == 8)
		{
			value = params.getShadows();
		}
		// When the value differs from the slider's position, this fires SeekBarListener, which
		// writes the value back into the same slot.
		seekBar.setProgress(value);
	}

	Rect textBounds = new Rect();


	/**
	 * Steps in order: blur, softening, colour grade, tone curve with sharpen and grain, then
	 * vignette; each works on the result of the one before.
	 */
	private static void applyAdjustments(Bitmap bitmap, int brightness, int contrast, int vignette, float saturation, int grain, float fadeAmount, float softness,
		int temperature, int tint, int sharpen, int blur, int highlights, int shadows)
	{
		Canvas canvas = new Canvas(bitmap);
		// Blur 20 smooths by a factor of 3 and draws the result fully over the image.
		if (blur > 0) canvas.drawBitmap(smoothed(bitmap, 1 + blur / 10f), 0, 0, null);
		Paint paint = new Paint();
		// Softness .5 gives alpha 64 for the 4× smoothed copy laid over the image.
		paint.setAlpha((int) (softness * 128));
		if (softness > 0) canvas.drawBitmap(smoothed(bitmap, 4), 0, 0, paint);
		// Temperature up adds red and takes blue; tint up takes green, toward magenta.
		grade(bitmap, saturation, 1 + contrast / 100f, 1, 1, 1, brightness * 2 + temperature - 50, brightness * 2 + 50 - tint, brightness * 2 + 50 - temperature);
		// 50 is neutral for highlights and shadows: 100 gives +1 and 0 gives -1; fadeAmount 3
		// gives fade 1.
		float hl = (highlights - 50) / 50f, sh = (shadows - 50) / 50f, fade = fadeAmount / 3;
		int[] curve = new int[256];
		for (int v = 0; v < 256; v++)
		{
			// Highlights weigh bright values and shadows dark ones, black and white stay; fade lifts black.
			float x = v / 255f;
			x += hl * x * x * (1 - x) + sh * x * (1 - x) * (1 - x);
			// With highlights 100, value 191 (x ≈ .749) becomes .749 + .749² * .251 ≈ .890, then
			// 227. Fade 1/3 lifts black from 0 to 85. For highlights and shadows within 0..100 and
			// fade within 0..1 the curve stays within 0..255 and does not decrease.
			curve[v] = Math.round(255 * (x + fade * (1 - x)));
		}
		// sharpen 50 gives factor 1: a channel at 150 whose 2× smoothed value is 130 becomes 170
		// before the curve.
		mapPixels(bitmap, curve, grain, sharpen > 0 ? smoothed(bitmap, 2) : null, sharpen / 50f);
		// Vignette 40 gives corner alpha 102 of grey level 18.
		if (vignette > 0) applyVignette(bitmap, 18, vignette / 100f);
	}

	/** A copy scaled down by factor and back up with filtering, so detail finer than that goes. */
	private static Bitmap smoothed(Bitmap bitmap, float factor)
	{
		// Each scaled size is at least 1; 1000 × 800 with factor 4 goes down to 250 × 200 and
		// back, both steps filtered.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		return Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w / factor)), Math.max(1, (int) (h / factor)), true), w, h, true);
	}

	/**
	 * Each channel moves away from its value in soft by sharpen times their difference, then goes
	 * through curve; then the same random grain of up to grain/2 either way is added to all three.
	 */
	private static void mapPixels(Bitmap bitmap, int[] curve, int grain, Bitmap soft, float sharpen)
	{
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h], softPixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		if (soft != null) soft.getPixels(softPixels, 0, w, 0, 0, w, h);
		// A fixed seed gives the same grain pattern on every render of the same image size.
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++)
		{
			// grain 10 gives noise from -5 to 5; an odd grain is lopsided, 5 giving -2 to 3. Alpha
			// is kept as it was.
			int c = pixels[i], out = c & 0xff000000, noise = grain > 0 ? random.nextInt(grain + 1) - grain / 2 : 0;
			// Shifts 0, 8 and 16 cover blue, green and red; soft must be the same size as bitmap.
			for (int shift = 0; shift < 24; shift += 8)
			{
				int v = c >> shift & 255;
				if (soft != null) v = clamp(v + (int) (sharpen * (v - (softPixels[i] >> shift & 255))));
				out |= clamp(curve[v] + noise) << shift;
			}
			pixels[i] = out;
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	private static int clamp(int v)
	{
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	public void refreshPreview()
	{
		startRender();
	}

	/**
	 * Takes the current params as the new snapshot, so a later cancel cannot undo these edits,
	 * then closes the panel.
	 */
	public void commitAndClose()
	{
		tempParams.copyFrom(params);
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * Restores the click snapshot when params differ from it, which also renders, then closes the
	 * panel.
	 */
	public void cancelAndClose()
	{
		commitIfChanged();
		viewSwitcher.setDisplayedChild(1);
	}

	/**
	 * Without a listener, a long toast is shown centred, at half the default offsets.
	 */
	void showProPrompt()
	{
		if (proListener != null) proListener.onProAction();
		else
		{
			Toast toast = Toast.makeText(appContext, getString(R.string.buy_pro), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}

	/**
	 * Resets every parameter, updates slider and strips, and renders.
	 */
	void resetFilter()
	{
		params.reset();
		refreshAll();
	}

	/**
	 * Same reset as resetFilter but without rendering; the slider is updated after the strips.
	 */
	void resetAdjustments()
	{
		params.reset();
		syncSelections();
		updateSeekBar();
	}

	/**
	 * Needs seekBar and all four adapters, so only after onActivityCreated.
	 */
	void refreshAll()
	{
		updateSeekBar();
		syncSelections();
		startRender();
	}

	void syncSelections()
	{
		textureAdapter.setSelected(params.textureIndex);
		borderAdapter.setSelected(params.borderIndex);
		overlayAdapter.setSelected(params.overlayIndex);
		filterAdapter.setSelected(params.filterIndex);
	}

	/**
	 * Copies the four strip selections into params and renders; the selection listeners call this
	 * after the pro check passes.
	 */
	void readSelections()
	{
		params.filterIndex = filterAdapter.selectedIndex();
		params.borderIndex = borderAdapter.selectedIndex();
		params.textureIndex = textureAdapter.selectedIndex();
		params.overlayIndex = overlayAdapter.selectedIndex();
		startRender();
	}

	/**
	 * Returns whether back was handled: an open tilt-shift view is cancelled and removed first,
	 * otherwise an open panel is closed.
	 */
	public boolean onBackPressed()
	{
		if (tiltFragment != null && tiltFragment.isVisible())
		{
			tiltFragment.cancel();
			removeTiltFragment();
			return true;
		}
		return dismissPanel();
	}

	/**
	 * Picks a blend mode per texture: MULTIPLY, OVERLAY (MULTIPLY on GINGERBREAD_MR1 and older),
	 * or SCREEN for any other mode value.
	 */
	@SuppressLint("NewApi")
	public void drawTexture(Bitmap aBitmap, int index, boolean isPreview)
	{
		// Index 0 means no texture, and a detached fragment cannot read resources.
		if (index == 0) return;
		if (!isAdded()) return;
		Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Mode blendMode = Mode.SCREEN;
		if (EffectResources.blendModes[index] == EffectResources.BLEND_MULTIPLY) blendMode = Mode.MULTIPLY;
		else if (EffectResources.blendModes[index] == EffectResources.BLEND_OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) blendMode = Mode.OVERLAY;
		else if (EffectResources.blendModes[index] == EffectResources.BLEND_OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) blendMode = Mode.MULTIPLY;

		drawPaint.setXfermode(new PorterDuffXfermode(blendMode));

		// stretches the texture over the whole bitmap
		Matrix scale = new Matrix();
		Bitmap texture;
		if (isPreview)
		{
			texture = BitmapFactory.decodeResource(getResources(), EffectResources.textureThumbIds[index]);
		}
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Full-size textures load at half resolution unless pixelArea() is above 10,240,000;
			// 12,000,000 decodes at full size.
			options.inSampleSize = EffectResources.pixelArea() > 1024 * 10000 ? 1 : 2;
			texture = BitmapFactory.decodeResource(getResources(), EffectResources.textureFullIds[index], options);
		}
		// Stretched to the target's size on both axes, and recycled after drawing.
		float sx = aBitmap.getWidth() / (float) texture.getWidth();
		float sy = aBitmap.getHeight() / (float) texture.getHeight();
		scale.reset();
		Canvas dstCanvas = new Canvas(aBitmap);
		scale.postScale(sx, sy);
		dstCanvas.drawBitmap(texture, scale, drawPaint);
		if(texture!=null && aBitmap != texture)texture.recycle();
	}

	/**
	 * Writes a static flag, so every instance's strips read the same pro setting.
	 */
	public void setProEnabled(boolean proEnabled)
	{
		EffectResources.proEnabled = proEnabled;

	}

	/**
	 * Slider moves write into params at once; only releasing the thumb starts a render.
	 */
	class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (seekHint == null) seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
			if (hintParams == null) hintParams = (LinearLayout.LayoutParams) seekHint.getLayoutParams();

			// The slider must be a CustomSeekBarHint, since the thumb's bounds place the hint.
			Rect bounds = ((CustomSeekBarHint) seekBar).getSeekBarThumb().getBounds();
			seekHint.setText(String.valueOf(progress));
			seekHint.getPaint().getTextBounds(seekHint.getText().toString(), 0, seekHint.getText().length(), textBounds);
			// Centres the hint over the thumb: thumb centre 300 and text width 40 give a left
			// margin of 280.
			hintParams.setMargins(bounds.centerX() - textBounds.width() / 2, 0, 0, 0);
			seekHint.setLayoutParams(hintParams);

			if (params.adjustmentSlot == 0)
			{
				params.setBrightness(progress);
			}
			else if (params.adjustmentSlot == 1)
			{
				params.setContrast(progress);
			}
			else if (params.adjustmentSlot == 2)
			{
				params.setTemperature(progress);
			}
			else if (params.adjustmentSlot == 3)
			{
				params.setSaturation(progress);
			}
			else if (params.adjustmentSlot == 4)
			{
				params.setTint(progress);
			}
			else if (params.adjustmentSlot == 5)
			{
				params.setSharpen(progress);
			}
			else if (params.adjustmentSlot == 6)
			{
				params.setBlur(progress);
			}
			else if (params.adjustmentSlot == 7)
			{
				params.setHighlights(progress);
			}
			else if (params.adjustmentSlot == 8)
			{
				params.setShadows(progress);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			if (seekHint == null) seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
			seekHint.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			if (seekHint == null) seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
			seekHint.setVisibility(View.INVISIBLE);
			// One render per drag, after the thumb is released.
			refreshPreview();
		}
	}

	/**
	 * The value listeners only store the index; rendering comes from the selection listeners
	 * through readSelections.
	 */
	class FilterLevelListener implements OptionAdapter.OnOptionValueListener
	{
		@Override
		public void onOptionValue(int level)
		{
			params.filterIndex = level;
		}
	}

	class FilterAdapterListener implements OptionAdapter.OnOptionSelectedListener
	{
		@Override
		public void onOptionSelected(int item)
		{

			// Without pro, items up to freeCount are allowed: with freeCount 10, items 0 to 10
			// pass and 11 shows the prompt without changing params.
			if (!EffectResources.proEnabled && item > filterAdapter.freeCount)
			{
				showProPrompt();
				return;
			}

			readSelections();
		}
	}

	class OverlayAdapterListener implements OptionAdapter.OnOptionSelectedListener
	{
		@Override
		public void onOptionSelected(int item)
		{
			if (!EffectResources.proEnabled && item > overlayAdapter.freeCount)
			{
				showProPrompt();
				return;
			}
			readSelections();
		}
	}

	class OverlayListener implements OptionAdapter.OnOptionValueListener
	{
		@Override
		public void onOptionValue(int optionValue)
		{
			params.overlayIndex = optionValue;
		}
	}

	class TextureAdapterListener implements OptionAdapter.OnOptionSelectedListener
	{
		@Override
		public void onOptionSelected(int option)
		{
			if (!EffectResources.proEnabled && option > textureAdapter.freeCount)
			{
				showProPrompt();
				return;
			}
			readSelections();
		}
	}

	class TextureListener implements OptionAdapter.OnOptionValueListener
	{
		@Override
		public void onOptionValue(int item)
		{
			params.textureIndex = item;
		}
	}

	class BorderListener implements OptionAdapter.OnOptionValueListener
	{
		@Override
		public void onOptionValue(int optionValue)
		{
			params.borderIndex = optionValue;
		}
	}

	class BorderAdapterListener implements OptionAdapter.OnOptionSelectedListener
	{
		@Override
		public void onOptionSelected(int option)
		{
			if (!EffectResources.proEnabled && option > borderAdapter.freeCount)
			{
				showProPrompt();
				return;
			}
			readSelections();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Saved state wins over arguments; with neither, params falls back to a new EffectParams.
		if (savedInstanceState == null)
		{
			if (getArguments() != null)
			{
				Bundle arguments = getArguments();
				this.params = (EffectParams)arguments.getParcelable(getString(R.string.effect_parameter_bundle_name));
			}
		}
		else this.params = (EffectParams) savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));

		if (this.params == null)
		{
			this.params = new EffectParams();
		}

		appContext = getActivity();
		activity = getActivity();
		initPaints();
		// Needs params from above and the view, so it comes after both.
		setupAdapters();

		viewSwitcher = (ViewSwitcher)getView(). findViewById(R.id.viewswitcher);
		controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
		slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
		labelView = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);
		// showControl opens the panel, so setDisplayedChild(1) right after starts the fragment
		// with it closed.
		showControl(currentTab);
		viewSwitcher.setDisplayedChild(1);
		showTab(currentTab);

		// These listeners are called before seekBar is looked up below.
		if (readyListener != null) readyListener.onReady();
		if (blendListener != null) blendListener.onBlendModeChanged();
		
		seekBar = (SeekBar)getView(). findViewById(R.id.seek_bar_adjustment);
		seekBar.setOnSeekBarChangeListener(seekListener);
		lightFilters = new LightFilterHelper(appContext);
		// From here on, showControl notifies tabListener.
		initializing = false;

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// This is the same key onActivityCreated reads params back from.
		outState.putParcelable(getString(R.string.effect_parameter_bundle_name), params);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns a new ARGB_8888 bitmap that the caller must recycle, or null when detached, for
	 * index 0 or for an index past overlayFullIds.
	 */
	Bitmap loadOverlayBitmap(int index)
	{
		if (isAdded())
		{
			Bitmap layerBitmap;
			Options options = new Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = EffectResources.pixelArea() > 1024 * 10000 ? 1 : 2;

			if (index > 0 && index < EffectResources.overlayFullIds.length)
			{
				layerBitmap = BitmapFactory.decodeResource(getResources(), EffectResources.overlayFullIds[index], options);
				// Converted to ARGB_8888 when decoded in another config, recycling the decoded
				// copy.
				if (layerBitmap.getConfig() != Bitmap.Config.ARGB_8888)
				{
					Bitmap newBitmap = layerBitmap.copy(Bitmap.Config.ARGB_8888, false);
					if (newBitmap != layerBitmap) layerBitmap.recycle();

					layerBitmap = newBitmap;
				}

				int layerWidth = layerBitmap.getWidth();
				int layerHeight = layerBitmap.getHeight();
				// rotate the overlay when its orientation differs from the source
				if ((sourceHeight > sourceWidth && layerHeight < layerWidth) || (sourceHeight < sourceWidth && layerHeight > layerWidth))
				{
					Matrix rotate = new Matrix();
					rotate.postRotate(90);
					// Turned by 90 degrees: a 3000 × 2000 source with an 800 × 1200 overlay gets a
					// 1200 × 800 overlay. Square sources or overlays are not rotated.
					Bitmap newBitmap = Bitmap.createBitmap(layerBitmap, 0, 0, layerBitmap.getWidth(), layerBitmap.getHeight(), rotate, true);
					if (newBitmap != layerBitmap) layerBitmap.recycle();
					layerBitmap = newBitmap;
				}

				return layerBitmap;
			}
		}
		return null;
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Negative tabs give "Effect"; other tabs need showTab to have filled buttons.
	 */
	public String tabLabel(int tab)
	{
		if (tab >= 0) return buttons[tab].getText().toString();
		else return "Effect";
	}
	/**
	 * The tab shown by onActivityCreated; selectTab changes it.
	 */
	int currentTab = 0;
	/**
	 * True until onActivityCreated finishes; showControl skips tabListener meanwhile.
	 */
	private boolean initializing = true;

	/**
	 * Opens the panel and moves the flipper to the child for index, sliding in from the right when
	 * it lies after the current child and from the left when before; index 2 while tilt-shift's
	 * child 5 shows slides in from the right.
	 */
	void showControl(int index)
	{
		// tabListener is not told about tabs chosen during setup; onActivityCreated clears initializing
		// only at its end.
		if (!initializing && tabListener != null)
		{
			tabListener.onTabSelected(index);
		}
		viewSwitcher.setDisplayedChild(0);
		if (autoSetButton == null) autoSetButton = getView().findViewById(R.id.button_auto_set_parameters);
		autoSetButton.setVisibility(View.INVISIBLE);
		// Read before any change, so each branch knows where the flipper is coming from.
		int currentIndex = controlFlipper.getDisplayedChild();

		if (index == 0)
		{
			showTab(0);
			if (currentIndex == 0) return;
			controlFlipper.setInAnimation(slideInLeft);
			controlFlipper.setOutAnimation(slideOutRight);
			controlFlipper.setDisplayedChild(0);
		}
		if (index == 1)
		{
			showTab(1);
			if (currentIndex == 1) return;
			if (currentIndex == 0)
			{
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
			}
			else
			{
				controlFlipper.setInAnimation(slideInLeft);
				controlFlipper.setOutAnimation(slideOutRight);
			}
			controlFlipper.setDisplayedChild(1);
		}
		if (index == 2)
		{
			showTab(2);
			if (currentIndex == 2) return;

			if (currentIndex == 3 || currentIndex == 4)
			{
				controlFlipper.setInAnimation(slideInLeft);
				controlFlipper.setOutAnimation(slideOutRight);
			}
			else
			{
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
			}
			controlFlipper.setDisplayedChild(2);
		}

		if (index == 3)
		{
			showTab(3);
			if (currentIndex == 3) return;

			if (currentIndex == 4)
			{
				controlFlipper.setInAnimation(slideInLeft);
				controlFlipper.setOutAnimation(slideOutRight);
			}
			else
			{
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
			}
			controlFlipper.setDisplayedChild(3);
		}

		// Adjustment tabs 4 to 12 share child 4 and show the auto-set button; the label still
		// changes when child 4 is already shown.
		if (index == 4 || index == 6 || index == 7 || index == 5 || index == 8 || index == 9 || index == 10 || index == 11 || index == 12)
		{
			showTab(index);
			autoSetButton.setVisibility(View.VISIBLE);
			if (currentIndex != 4)
			{
				controlFlipper.setInAnimation(slideInRight);
				controlFlipper.setOutAnimation(slideOutLeft);
				controlFlipper.setDisplayedChild(4);
			}
		}
	}
	/**
	 * Sets the label to the tab's button text; -1 leaves it as it is.
	 */
	private void showTab(int index)
	{
		if (buttons == null)
		{
			buttons = new Button[14];
			buttons[0] = (Button) getView().findViewById(R.id.button_fx);
			buttons[1] = (Button) getView().findViewById(R.id.button_frame);
			buttons[2] = (Button) getView().findViewById(R.id.button_light);
			buttons[3] = (Button) getView().findViewById(R.id.button_texture);
			buttons[4] = (Button) getView().findViewById(R.id.button_brightness);
			// Slot 5 holds temperature and slot 6 contrast, matching the tab numbers
			// myClickHandler passes to showControl.
			buttons[6] = (Button) getView().findViewById(R.id.button_contrast);
			buttons[5] = (Button) getView().findViewById(R.id.button_temperature);
			buttons[7] = (Button) getView().findViewById(R.id.button_saturation);
			buttons[8] = (Button) getView().findViewById(R.id.button_tint);
			buttons[9] = (Button) getView().findViewById(R.id.button_sharpen);
			buttons[10] = (Button) getView().findViewById(R.id.button_blur);
			buttons[11] = (Button) getView().findViewById(R.id.button_highlights);
			buttons[12] = (Button) getView().findViewById(R.id.button_shadows);
			buttons[13] = (Button) getView().findViewById(R.id.button_tilt_shift);
		}
		if (index >= 0) labelView.setText(buttons[index].getText());
	}

	public void myClickHandler(int id)
	{
		// Every click except cancel first snapshots params into tempParams. Cancel skips the
		// snapshot, so the copy taken at the last click survives, and commitIfChanged
		// copies it back into params.
		if (id != R.id.button_lib_cancel) tempParams.copyFrom(params);
		if (id == R.id.button_fx)
		{
			showControl(0);
			return;
		}
		if (id == R.id.button_frame)
		{
			showControl(1);
			return;
		}
		if (id == R.id.button_light)
		{
			showControl(2);
			return;
		}
		if (id == R.id.button_texture)
		{
			showControl(3);
			return;
		}
		// Resets and renders straight away, like the first four buttons skipping updateSeekBar.
		if (id == R.id.button_filter_reset)
		{
			resetFilter();
			return;
		}
		// Tab numbers and slots differ: brightness is tab 4, slot 0; contrast tab 6, slot 1;
		// temperature tab 5, slot 2. The slot is set after showControl, and updateSeekBar at the
		// end shows its value.
		if (id == R.id.button_brightness)
		{
			showControl(4);
			params.adjustmentSlot = 0;
		}
		else if (id == R.id.button_contrast)
		{
			showControl(6);
			params.adjustmentSlot = 1;
		}
		else if (id == R.id.button_temperature)
		{
			showControl(5);
			params.adjustmentSlot = 2;
		}
		else if (id == R.id.button_saturation)
		{
			showControl(7);
			params.adjustmentSlot = 3;
		}
		else if (id == R.id.button_tint)
		{
			showControl(8);
			params.adjustmentSlot = 4;
		}
		else if (id == R.id.button_sharpen)
		{
			showControl(9);
			params.adjustmentSlot = 5;
		}
		else if (id == R.id.button_blur)
		{
			showControl(10);
			params.adjustmentSlot = 6;
		}
		else if (id == R.id.button_highlights)
		{
			showControl(11);
			params.adjustmentSlot = 7;
		}
		else if (id == R.id.button_shadows)
		{
			showControl(12);
			params.adjustmentSlot = 8;
		}
		else if (id == R.id.button_tilt_shift)
		{
			// Tilt-shift gets flipper child 5 and keeps the current label.
			this.controlFlipper.setDisplayedChild(5);
			showTab(-1);
			final FragmentManager childFragmentManager = getChildFragmentManager();

			// An existing fragment with the tag is reused, so a repeated tap shows it instead of
			// adding a second one.
			tiltFragment = (TiltFragment) childFragmentManager.findFragmentByTag("my_tilt_fragment");

			if (tiltFragment == null)
			{
				tiltFragment = new TiltFragment();

				// Prepares editedBitmap from the source in the same way doInBackground does.
				if (editedBitmap == null)
				{
					editedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				else
				{
					Canvas tempCanvas = new Canvas(editedBitmap);
					Paint bitmappaint = new Paint();
					tempCanvas.drawBitmap(sourceBitmap, 0, 0, bitmappaint);
				}

				prepareMask(getActivity());
				applyDefaultVignette(editedBitmap);
				// The fragment works on editedBitmap and the mask directly.
				tiltFragment.setBitmaps(editedBitmap, tiltMask);
				tiltFragment.setSettings(params.tiltSettings);
				// Both outcomes set the loading state and render; apply also stores the new
				// settings first.
				tiltFragment.setListener(new TiltFragment.TiltListener()
				{
					@Override
					public void onCancel()
					{
						if (progressListener != null) progressListener.setLoading(true);
						removeTiltFragment();
						startRender();

					}

					@Override
					public void onApply(TiltSettings settings)
					{
						if (progressListener != null) progressListener.setLoading(true);
						params.tiltSettings = settings;

						FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
						fragmentTransaction.remove(tiltFragment);
						fragmentTransaction.commit();
						startRender();
					}
				});
				FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.lyrebird_lib_tilt_fragment_container, tiltFragment, "my_tilt_fragment");
				fragmentTransaction.commit();
			}
			else
			{
				// A reused fragment gets the mask and editedBitmap only where its own are null.
				if (tiltMask == null) prepareMask(getActivity());
				if (tiltFragment.bitmap == null)
				{
					tiltFragment.bitmap = editedBitmap;
				}
				if (tiltFragment.maskBitmap == null)
				{
					tiltFragment.maskBitmap = tiltMask;
				}
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.show(tiltFragment);
				fragmentTransaction.commit();
			}
			return;
		}
			else if (id == R.id.button_auto_set_parameters)
			{
				// setAdjustments inside autoCorrect updates the slider and renders.
				autoCorrect();
				return;

			}
		else
		{
			// The cancel button restores the click snapshot; the ok button keeps params. Both
			// close the panel, and any other id does nothing.
			if (id == R.id.button_lib_cancel)
			{
				commitIfChanged();
			}
			else if (id != R.id.button_lib_ok) return;
			viewSwitcher.setDisplayedChild(1);
			return;
		}
		// Reached only through the adjustment buttons.
		updateSeekBar();
	}

	/**
	 * Grey level 18 at 10% opacity, corner alpha 25.
	 */
	void applyDefaultVignette(Bitmap bitmap)
	{
		applyVignette(bitmap, 18, 0.1f);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The dialog is dismissed here so it does not outlive the fragment.
		if (progressDialog != null) progressDialog.dismiss();
	}
	public void selectTab(int whichTab)
	{
		// Only tabs 0 to 13 are accepted; others are ignored.
		if (whichTab < 0 || whichTab >= 14) return;
		currentTab = whichTab;
		// Without a view the tab is only stored, and onActivityCreated shows it.
		if (getView() != null) showControl(whichTab);
	}
}
