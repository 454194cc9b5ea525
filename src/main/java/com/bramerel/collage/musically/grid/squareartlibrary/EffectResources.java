/*
 * Holds the drawable id lists for borders, textures, overlays and filters as static arrays, plus a
 * cache of decoded thumbnails shared by the option rows. It also holds the pro flag and the
 * listener interfaces the effects panel uses. The thumb and full lists of a category run in
 * parallel by index, and blendModes follows the same indexes for textures. loadItems must run
 * before the thumbnails are bound; releaseCaches empties the cache so the next loadItems decodes
 * everything again.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

/**
 * The panel's art and shared state. Every id list starts with "none" at index 0; filters 1 to 33
 * are the built-in ones and 34 to 82 the light presets.
 */
public class EffectResources
{
	/** Only the host's own purchase turns this on, through EffectFragment.setProEnabled. */
	public static boolean proEnabled = false;

	public interface OnProActionListener
	{
		void onProAction();
	}

	public interface BlendModeListener
	{
		void onBlendModeChanged();
	}

	public interface OnReadyListener
	{
		void onReady();
	}

	/** Texture blend modes; any other value in blendModes (0) screens. */
	public static final int BLEND_MULTIPLY = 1, BLEND_OVERLAY = 2;

	/**
	 * Index i in a thumb list and index i in the full list of the same category stand for the same
	 * option.
	 */
	public static int[] borderThumbIds = { R.drawable.effect_none, R.drawable.frame_thumb_1, R.drawable.frame_thumb_2, R.drawable.frame_thumb_3 };
	public static int[] borderFullIds = { R.drawable.effect_none, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3 };
	public static int[] textureThumbIds = { R.drawable.effect_none, R.drawable.texture_thumb_1, R.drawable.texture_thumb_2, R.drawable.texture_thumb_3 };
	public static int[] textureFullIds = { R.drawable.effect_none, R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3 };
	public static int[] overlayThumbIds = { R.drawable.effect_none, R.drawable.overlay_thumb_1, R.drawable.overlay_thumb_2, R.drawable.overlay_thumb_3 };
	public static int[] overlayFullIds = { R.drawable.effect_none, R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3 };
	/**
	 * Blend mode by texture index: none and the first texture screen, the second multiplies and
	 * the third overlays.
	 */
	public static int[] blendModes = { 0, 0, BLEND_MULTIPLY, BLEND_OVERLAY };
	public static int[] filterThumbIds = { R.drawable.effect_none,
		R.drawable.filter_thumb_1, R.drawable.filter_thumb_2, R.drawable.filter_thumb_3, R.drawable.filter_thumb_4,
		R.drawable.filter_thumb_5, R.drawable.filter_thumb_6, R.drawable.filter_thumb_7, R.drawable.filter_thumb_8,
		R.drawable.filter_thumb_9, R.drawable.filter_thumb_10, R.drawable.filter_thumb_11, R.drawable.filter_thumb_12,
		R.drawable.filter_thumb_13, R.drawable.filter_thumb_14, R.drawable.filter_thumb_15, R.drawable.filter_thumb_16,
		R.drawable.filter_thumb_17, R.drawable.filter_thumb_18, R.drawable.filter_thumb_19, R.drawable.filter_thumb_20,
		R.drawable.filter_thumb_21, R.drawable.filter_thumb_22, R.drawable.filter_thumb_23, R.drawable.filter_thumb_24,
		R.drawable.filter_thumb_25, R.drawable.filter_thumb_26, R.drawable.filter_thumb_27, R.drawable.filter_thumb_28,
		R.drawable.filter_thumb_29, R.drawable.filter_thumb_30, R.drawable.filter_thumb_31, R.drawable.filter_thumb_32,
		R.drawable.filter_thumb_33, R.drawable.filter_thumb_34, R.drawable.filter_thumb_35, R.drawable.filter_thumb_36,
		R.drawable.filter_thumb_37, R.drawable.filter_thumb_38, R.drawable.filter_thumb_39, R.drawable.filter_thumb_40,
		R.drawable.filter_thumb_41, R.drawable.filter_thumb_42, R.drawable.filter_thumb_43, R.drawable.filter_thumb_44,
		R.drawable.filter_thumb_45, R.drawable.filter_thumb_46, R.drawable.filter_thumb_47, R.drawable.filter_thumb_48,
		R.drawable.filter_thumb_49, R.drawable.filter_thumb_50, R.drawable.filter_thumb_51, R.drawable.filter_thumb_52,
		R.drawable.filter_thumb_53, R.drawable.filter_thumb_54, R.drawable.filter_thumb_55, R.drawable.filter_thumb_56,
		R.drawable.filter_thumb_57, R.drawable.filter_thumb_58, R.drawable.filter_thumb_59, R.drawable.filter_thumb_60,
		R.drawable.filter_thumb_61, R.drawable.filter_thumb_62, R.drawable.filter_thumb_63, R.drawable.filter_thumb_64,
		R.drawable.filter_thumb_65, R.drawable.filter_thumb_66, R.drawable.filter_thumb_67, R.drawable.filter_thumb_68,
		R.drawable.filter_thumb_69, R.drawable.filter_thumb_70, R.drawable.filter_thumb_71, R.drawable.filter_thumb_72,
		R.drawable.filter_thumb_73, R.drawable.filter_thumb_74, R.drawable.filter_thumb_75, R.drawable.filter_thumb_76,
		R.drawable.filter_thumb_77, R.drawable.filter_thumb_78, R.drawable.filter_thumb_79, R.drawable.filter_thumb_80,
		R.drawable.filter_thumb_81, R.drawable.filter_thumb_82 };

	/**
	 * Decoded thumbnails keyed by drawable id; this stays null until the first loadItems call.
	 */
	static SparseArray<Bitmap> thumbs;

	/** How many ARGB pixels a quarter of the VM's memory holds. */
	public static long pixelArea()
	{
		// Divides by 4 for a quarter of the heap and by 4 again for bytes per ARGB pixel. A 256 MB
		// limit gives 16,777,216 pixels.
		return Runtime.getRuntime().maxMemory() / 4 / 4;
	}

	/** Decodes every thumbnail not yet cached; the four adapters share the cache. */
	public static SparseArray<Bitmap> loadItems(Context context)
	{
		if (thumbs == null) thumbs = new SparseArray<Bitmap>();
		Resources res = context.getResources();
		for (int[] ids : new int[][] { borderThumbIds, textureThumbIds, overlayThumbIds, filterThumbIds })
		{
			for (int id : ids)
			{
				// Keying by id means an image shared between lists, such as effect_none at the
				// head of all four, is decoded only once.
				if (thumbs.get(id) == null) thumbs.put(id, BitmapFactory.decodeResource(res, id));
			}
		}
		return thumbs;
	}

	public static void releaseCaches(Context context)
	{
		// The map object is kept and only emptied, so thumbs fetched from it show nothing until
		// loadItems runs again.
		if (thumbs != null) thumbs.clear();
	}
}
