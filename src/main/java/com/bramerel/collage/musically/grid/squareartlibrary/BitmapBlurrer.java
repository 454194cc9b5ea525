package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap into a new one (the tilt-shift mask) and makes scaled copies.
 */
public class BitmapBlurrer
{
	/** A new copy of source, box blurred by radius across and down. */
	public Bitmap blur(Context context, Bitmap source, int radius)
	{
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h], temp = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, temp, w, h, radius);
		blurRows(temp, pixels, h, w, radius);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each row over 2 * r + 1 pixels, repeating the edge pixels, and writes the rows as
	 * columns, so a second call with w and h swapped blurs down and turns the image back.
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int r)
	{
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++)
		{
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -r; i <= r; i++) add(sum, in[row + Math.min(Math.max(i, 0), w - 1)], 1);
			for (int x = 0; x < w; x++)
			{
				out[x * h + y] = sum[0] / div << 24 | sum[1] / div << 16 | sum[2] / div << 8 | sum[3] / div;
				add(sum, in[row + Math.min(x + r + 1, w - 1)], 1);
				add(sum, in[row + Math.max(x - r, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign)
	{
		sum[0] += sign * (pixel >>> 24);
		sum[1] += sign * (pixel >> 16 & 0xff);
		sum[2] += sign * (pixel >> 8 & 0xff);
		sum[3] += sign * (pixel & 0xff);
	}

	/** A copy of source scaled to w by h. */
	public static Bitmap blur(Bitmap source, int w, int h, boolean filter)
	{
		return Bitmap.createScaledBitmap(source, w, h, filter);
	}
}
