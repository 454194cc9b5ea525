/*
 * Builds a fixed, ordered list of LightFilter presets from raw resources and applies a chosen
 * preset to a Bitmap in place. applyPresetAt selects a preset by index, and applyPreset feeds that
 * preset's fields to renderPlasma2 and applyAdjustment, which read pixels into an int array,
 * change them and write them back. applyCurve and splineSecondDerivatives are separate helpers
 * that turn curve control points into a 256-entry lookup table through a natural cubic spline.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.util.ArrayList;

/**
 * 滤镜处理类
 * 
 */
public class LightFilterHelper {
	/**
	 * Presets in the order createFilters adds them; applyPresetAt indexes this list.
	 */
	ArrayList<LightFilter> filters;

	public LightFilterHelper(Context context) {
		filters = createFilters(context);
	}

	/**
	 * Each call loads every preset again. The add order fixes each preset's index across the 49
	 * entries, from autumn at 0 to acaip at 48, so reordering these lines changes what an index
	 * selects.
	 */
	public static ArrayList<LightFilter> createFilters(Context context) {
		ArrayList<LightFilter> filters = new ArrayList<LightFilter>();


		filters.add(LightFilter.load(context, R.raw.autumn));
		filters.add(LightFilter.load(context, R.raw.basic));
		filters.add(LightFilter.load(context, R.raw.cp0));
		filters.add(LightFilter.load(context, R.raw.basicgreen));
		filters.add(LightFilter.load(context, R.raw.basicwarm));
		filters.add(LightFilter.load(context, R.raw.bluehdr));
		filters.add(LightFilter.load(context, R.raw.cporiginal));
		filters.add(LightFilter.load(context, R.raw.pink));
		filters.add(LightFilter.load(context, R.raw.retrox));
		filters.add(LightFilter.load(context, R.raw.cfr));
		filters.add(LightFilter.load(context, R.raw.darkhdr));
		filters.add(LightFilter.load(context, R.raw.deneysel));
		filters.add(LightFilter.load(context, R.raw.depblue));
		filters.add(LightFilter.load(context, R.raw.dx));
		filters.add(LightFilter.load(context, R.raw.bluehdr2));
		filters.add(LightFilter.load(context, R.raw.cmylmz));
		filters.add(LightFilter.load(context, R.raw.pink2));
		filters.add(LightFilter.load(context, R.raw.elegant));
		filters.add(LightFilter.load(context, R.raw.hdrsimple));
		filters.add(LightFilter.load(context, R.raw.retro1));
		filters.add(LightFilter.load(context, R.raw.greenx));
		filters.add(LightFilter.load(context, R.raw.weirdo));
		filters.add(LightFilter.load(context, R.raw.retrosepia));
		filters.add(LightFilter.load(context, R.raw.gangam));
		filters.add(LightFilter.load(context, R.raw.hhdrx));
		filters.add(LightFilter.load(context, R.raw.interest));
		filters.add(LightFilter.load(context, R.raw.nostalgic));
		filters.add(LightFilter.load(context, R.raw.retro4));
		filters.add(LightFilter.load(context, R.raw.vignette));
		filters.add(LightFilter.load(context, R.raw.old1));
		filters.add(LightFilter.load(context, R.raw.old2));
		filters.add(LightFilter.load(context, R.raw.old3));
		filters.add(LightFilter.load(context, R.raw.old4));
		filters.add(LightFilter.load(context, R.raw.old5));
		filters.add(LightFilter.load(context, R.raw.bw));
		filters.add(LightFilter.load(context, R.raw.bw2));
		filters.add(LightFilter.load(context, R.raw.bw3));
		filters.add(LightFilter.load(context, R.raw.bw4));
		filters.add(LightFilter.load(context, R.raw.bw5));
		filters.add(LightFilter.load(context, R.raw.bw6));
		filters.add(LightFilter.load(context, R.raw.bw8));
		filters.add(LightFilter.load(context, R.raw.bw9));
		filters.add(LightFilter.load(context, R.raw.bw10));
		filters.add(LightFilter.load(context, R.raw.us1));
		filters.add(LightFilter.load(context, R.raw.us2));
		filters.add(LightFilter.load(context, R.raw.painty));
		filters.add(LightFilter.load(context, R.raw.paint));
		filters.add(LightFilter.load(context, R.raw.cartt));
		filters.add(LightFilter.load(context, R.raw.acaip));

		return filters;
	}

	/**
	 * Two passes run in this order: the plasma overlay, then the tone adjustment. The
	 * region runs from the offset to size plus offset. A 100x50 bitmap with offset (10,5) gives
	 * (10,5)-(110,55).
	 */
	public static void applyPreset(Bitmap bmp, LightFilter preset) {

		renderPlasma2(bmp, preset.aColor, preset.bColor, preset.aType, preset.bType, preset.useTime,
				preset.abPos, preset.brightness, preset.nUse);
		applyAdjustment(bmp, preset.rc, preset.rl, preset.gc, preset.gl, preset.toneLow,
				preset.toneMid, preset.toneHigh, preset.gamma, preset.red, preset.green, preset.blue,
				preset.saturation, preset.saturationMode, preset.luminance, preset.darkRecover, preset.blackLevel, preset.offsetX,
				preset.offsetY, bmp.getWidth() + preset.offsetX,
				bmp.getHeight() + preset.offsetY, preset.getInputGamma());

	}

	/**
	 * Valid indexes are 0 to 48; any other index makes the list throw IndexOutOfBoundsException.
	 */
	public void applyPresetAt(Bitmap bmp, int index) {
		LightFilter preset = filters.get(index);
		applyPreset(bmp, preset);
	}

	// Fills a 256-entry lookup table by cubic spline interpolation through the points,
	// holding the end values flat outside the first and last point
	public static void applyCurve(CurvePoint[] pts, int[] curve) {

		// With two points both second derivatives are 0, so (0,0) and (255,255) give the straight
		// line curve[x] = x.
		double[] secondDeriv = splineSecondDerivatives(pts);

		int i;
		double t, w;
		CurvePoint p0, p1;
		// This assumes x increases from point to point. With a single point the loop never runs
		// and curve keeps its old contents.
		for (i = 0; i < pts.length - 1; ++i) {
			p0 = pts[i];
			p1 = pts[i + 1];

			// Entries below the first point take its y, so a first point at (32,40) fills entries
			// 0 to 31 with 40.
			if (i == 0 && p0.x > 0) {
				for (int x = 0; x < p0.x; ++x) {
					if (x < 256) {
						curve[x] = Math.round(p0.y);
						if (curve[x] < 0)
							curve[x] = 0;
						if (curve[x] > 255)
							curve[x] = 255;
					}
				}
			}
			// The linear blend plus two second-derivative terms that vanish at t = 0 and t = 1, so
			// each segment passes exactly through its end points.
			for (int x = p0.x; x < p1.x; ++x) {
				t = (x - p0.x) / (double) (p1.x - p0.x);
				w = p0.y * (1.0f - t) + p1.y * t;
				w += (p1.x - p0.x) * (p1.x - p0.x) / 6.0 * ((1.0 - t)
						* (1.0 - t) * (1.0 - t) - (1.0 - t))
						* secondDeriv[i];
				w += (p1.x - p0.x) * (p1.x - p0.x) / 6.0 * (t * t * t - t)
						* secondDeriv[i + 1];
				// Points past 255 are skipped, so only the part of a segment inside the table is
				// written; values are clamped to 0..255.
				if (x < 256) {
					curve[x] = (int) Math.round(w);
					if (curve[x] < 0)
						curve[x] = 0;
					if (curve[x] > 255)
						curve[x] = 255;
				}
			}

			// Entries from the last point's x to 255 take its y, which also rewrites curve[p1.x]
			// with the point's own value.
			if (i == pts.length - 2 && p1.x <= 255) {
				for (int x = p1.x; x < 256; ++x) {
					if (x < 256) {
						curve[x] = Math.round(p1.y);
						if (curve[x] < 0)
							curve[x] = 0;
						if (curve[x] > 255)
							curve[x] = 255;
					}
				}
			}
		}
	}

	// Solves the tridiagonal system of a natural cubic spline for its second derivatives
	public static double[] splineSecondDerivatives(CurvePoint... pts) {

		// Row i keeps its sub, main and super diagonal in mat[i][0..2]. Rows 0 and n-1 are
		// identity with d = 0, which fixes a zero second derivative at both ends. An empty array
		// fails on mat[0].
		int n = pts.length;
		double[][] mat = new double[n][3];
		double d[] = new double[n];
		int i;

		mat[0][1] = 1.0;
		for (i = 1; i < n - 1; ++i) {
			mat[i][0] = (pts[i].x - pts[i - 1].x) / 6.0;
			mat[i][1] = (pts[i + 1].x - pts[i - 1].x) / 3.0;
			mat[i][2] = (pts[i + 1].x - pts[i].x) / 6.0;
			d[i] = (pts[i + 1].y - pts[i].y) / (pts[i + 1].x - pts[i].x)
					- (pts[i].y - pts[i - 1].y) / (pts[i].x - pts[i - 1].x);
		}
		mat[n - 1][1] = 1.0;

		// The forward pass clears the sub-diagonal, using the row above.
		for (i = 1; i < n; ++i) {
			double hinv = mat[i][0] / mat[i - 1][1];
			mat[i][1] -= hinv * mat[i - 1][2];
			mat[i][0] = 0;
			d[i] -= hinv * d[i - 1];
		}

		// The backward pass clears the super-diagonal. mat[i+1][0] is already 0 here, so the main
		// diagonal stays as it is and only d changes.
		for (i = n - 2; i >= 0; --i) {
			double hinv = mat[i][2] / mat[i + 1][1];
			mat[i][1] -= hinv * mat[i + 1][0];
			mat[i][2] = 0;
			d[i] -= hinv * d[i + 1];
		}

		// Only the diagonal remains, so each unknown is d over its diagonal entry.
		double x[] = new double[n];
		for (i = 0; i < n; ++i) {
			x[i] = d[i] / mat[i][1];
		}
		return x;
	}

	/**
	 * Plain Java passes over the bitmap's pixels. renderPlasma2 lays a soft light leak from aColor
	 * to bColor across the bitmap (nUse picks its shape, 0 none); applyAdjustment runs the tone
	 * chain over the region, clipped to the bitmap.
	 */
	static void renderPlasma2(Bitmap b, int aColor,
			int bColor, float aType, float bType, int use_time, float abPos,
			float brightness, int nUse) {
		// A value of 1 gives the diagonal shape, and any value other than 0 and 1 gives the radial
		// one.
		if (nUse == 0)
			return;
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// use_time is read as degrees and shifts both sine waves, which move the blend edge by at
		// most 0.05 along each axis.
		double t = Math.toRadians(use_time);
		float[] wx = new float[w], wy = new float[h];
		for (int x = 0; x < w; ++x)
			wx[x] = (float) Math.sin(3 * Math.PI * x / w + t) * 0.05f;
		for (int y = 0; y < h; ++y)
			wy[y] = (float) Math.sin(2 * Math.PI * y / h + t) * 0.05f;
		int ar = (aColor >> 16) & 255, ag = (aColor >> 8) & 255, ab = aColor & 255;
		int br = (bColor >> 16) & 255, bg = (bColor >> 8) & 255, bb = bColor & 255;
		for (int y = 0, i = 0; y < h; ++y) {
			float v = y / (float) h;
			for (int x = 0; x < w; ++x, ++i) {
				float u = x / (float) w;
				// Diagonal: 0 at the top left, 1 at the bottom right. Radial: 0 at the centre, 1 in
				// the corners.
				u = nUse == 1 ? (u + v) / 2 : (float) Math.sqrt((u - .5f) * (u - .5f) + (v - .5f) * (v - .5f)) * 1.4142f;
				// Position becomes a blend factor centred on abPos with slope 2 and is then
				// smoothstepped. With abPos 0.5 and no wobble, u 0.5 gives s 0.5 and k 128,
				// halfway between aColor and bColor, while u of 0.25 or less gives pure aColor.
				float s = Math.min(1, Math.max(0, (u + wx[x] + wy[y] - abPos) * 2 + .5f));
				s = s * s * (3 - 2 * s);
				int k = (int) (s * 256);
				// Opacity runs from aType at s 0 to bType at s 1, times brightness, in 256ths
				// capped to 0..256; a = 128 moves a pixel halfway toward the gradient colour.
				int a = Math.min(256, Math.max(0, (int) ((aType + (bType - aType) * s) * brightness * 256)));
				int c = px[i], cr = (c >> 16) & 255, cg = (c >> 8) & 255, cb = c & 255;
				cr += ((ar + ((br - ar) * k >> 8)) - cr) * a >> 8;
				cg += ((ag + ((bg - ag) * k >> 8)) - cg) * a >> 8;
				cb += ((ab + ((bb - ab) * k >> 8)) - cb) * a >> 8;
				// Alpha is kept. Each channel ends between its old value and the target colour, so
				// it stays within 0..255 without a clamp.
				px[i] = (c & 0xff000000) | cr << 16 | cg << 8 | cb;
			}
		}
		b.setPixels(px, 0, w, 0, 0, w, h);
	}

	static void applyAdjustment(Bitmap bitmap, int[] rc,
			int[] rl, int[] gc, int[] gl, int toneLow, int toneMid, int toneHigh,
			float gamma, float r, float g, float b, float sat,
			int sat_mode, float lum, float darkRecover, float blacklevel,
			int sx0, int sy0, int sx1, int sy1, float inputGamma) {
		// Per channel table: input gamma, black level, curves, dark recovery, tones, gamma.
		int[][] chan = { rl, gc, gl }, lut = new int[3][256];
		// The chain depends only on channel and input value, so it runs 3 × 256 times here rather
		// than once per pixel. A value maps through rc first, then through the channel's own table
		// rl, gc or gl, and all four need 256 entries.
		for (int c = 0; c < 3; ++c)
			for (int v = 0; v < 256; ++v) {
				double x = Math.pow(v / 255.0, 1 / inputGamma);
				// With blacklevel 51, input 51 maps to 0 and 153 maps to 0.5, stretching the rest
				// up to 1.
				x = Math.max(0, (x - blacklevel / 255) / (1 - blacklevel / 255));
				x = chan[c][rc[(int) Math.round(x * 255)]] / 255.0;
				// Dark recovery adds 2·darkRecover·x(1−x)², which is zero at 0 and 1 and largest
				// near one third. The tone terms weight toneLow at black and toneHigh at white,
				// while toneMid adds half its value at mid grey, all in 0..255 units.
				x += 2 * darkRecover * x * (1 - x) * (1 - x);
				x += (toneLow * (1 - x) * (1 - x) + toneMid * 2 * x * (1 - x) + toneHigh * x * x) / 255;
				lut[c][v] = (int) Math.max(0, Math.min(255, Math.round(Math.pow(Math.max(0, x), 1 / gamma) * 255)));
			}
		// Offset (10,5) on a 100x50 bitmap gives x0 10, y0 5, w 90 and h 45. An x offset of −10
		// gives x0 0 and w 90, which leaves the rightmost 10 columns untouched.
		int x0 = Math.max(0, sx0), y0 = Math.max(0, sy0);
		int w = Math.min(bitmap.getWidth(), sx1) - x0, h = Math.min(bitmap.getHeight(), sy1) - y0;
		if (w <= 0 || h <= 0)
			return;
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, x0, y0, w, h);
		// Then per pixel: saturation around the luminance, channel gains times luminance.
		int satI = (int) (sat * 256), gr = (int) (r * lum * 256), gg = (int) (g * lum * 256), gb = (int) (b * lum * 256);
		for (int i = 0; i < px.length; ++i) {
			int c = px[i];
			int cr = lut[0][(c >> 16) & 255], cg = lut[1][(c >> 8) & 255], cb = lut[2][c & 255];
			// The luma weights sum to 256, so y is a weighted mean of the channels; s of 256 keeps
			// colour, 0 gives grey and above 256 boosts it.
			int y = (cr * 77 + cg * 150 + cb * 29) >> 8, s = satI;
			// Mode 1 scales the change by how unsaturated the pixel is. With sat 2.0 a grey pixel
			// gets s 512, while a pixel spanning 0 to 255 keeps 256.
			if (sat_mode == 1)
				s = 256 + (satI - 256) * (255 - Math.max(cr, Math.max(cg, cb)) + Math.min(cr, Math.min(cg, cb))) / 255;
			// The gains are r, g and b times lum in 256ths, so 1.0 each leaves the channel as it
			// is; results are clamped.
			cr = Math.max(0, Math.min(255, (y + ((cr - y) * s >> 8)) * gr >> 8));
			cg = Math.max(0, Math.min(255, (y + ((cg - y) * s >> 8)) * gg >> 8));
			cb = Math.max(0, Math.min(255, (y + ((cb - y) * s >> 8)) * gb >> 8));
			px[i] = (c & 0xff000000) | cr << 16 | cg << 8 | cb;
		}
		bitmap.setPixels(px, 0, w, x0, y0, w, h);
	}
}
