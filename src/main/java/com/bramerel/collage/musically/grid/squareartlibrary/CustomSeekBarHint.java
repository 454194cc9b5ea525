package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The adjustment slider; EffectFragment places its hint over the thumb this hands out.
 */
public class CustomSeekBarHint extends SeekBar
{
	public CustomSeekBarHint(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Drawable getSeekBarThumb()
	{
		return getThumb();
	}
}
