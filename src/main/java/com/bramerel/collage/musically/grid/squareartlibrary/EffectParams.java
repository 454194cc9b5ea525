/*
 * Holds one edit state: the chosen option indexes, the slider values and the tilt settings.
 * EffectParams converts the brightness and contrast sliders to signed offsets and back, and can
 * copy, compare, reset and parcel itself. hasChanged lets a caller compare against a saved copy
 * made with copyFrom to tell whether a new render is needed. The parcel code writes and reads the
 * values in one fixed positional order.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.tilt.TiltSettings;

/**
 * Everything a render reads. brightness and contrast hold the slider minus 50 and saturation the
 * slider itself; the other sliders are kept as their 0..100 values, neutral at 50 (temperature,
 * tint, highlights, shadows) or 0 (sharpen, blur, vignette, grain).
 */
public class EffectParams implements Parcelable
{
	public int filterIndex, borderIndex, textureIndex, overlayIndex, patternIndex, adjustmentSlot;
	/**
	 * The defaults are neutral: brightness and contrast at 0 stand for slider 50, and saturation
	 * starts at slider 50.
	 */
	public int brightness, contrast, saturation = 50;
	int temperature = 50, tint = 50, sharpen, blur, highlights = 50, shadows = 50, vignette, grain;
	public float fadeAmount, softness, vignetteStrength;
	public TiltSettings tiltSettings;

	public EffectParams()
	{
	}

	public float getSaturationFactor()
	{
		// Maps the slider to a multiplier: 0 gives 0, 50 gives 1.0 and 100 gives 2.0.
		return saturation / 50f;
	}

	public int getBrightness()
	{
		// Turns the stored offset back into the slider value, so a stored −20 reads as 30.
		return brightness + 50;
	}

	public void setBrightness(int value)
	{
		brightness = value - 50;
	}

	public int getContrast()
	{
		return contrast + 50;
	}

	public void setContrast(int value)
	{
		contrast = value - 50;
	}

	public int getSaturation()
	{
		return saturation;
	}

	public void setSaturation(int value)
	{
		saturation = value;
	}

	public int getTemperature()
	{
		return temperature;
	}

	public void setTemperature(int value)
	{
		temperature = value;
	}

	public int getTint()
	{
		return tint;
	}

	public void setTint(int value)
	{
		tint = value;
	}

	public int getSharpen()
	{
		return sharpen;
	}

	public void setSharpen(int value)
	{
		sharpen = value;
	}

	public int getBlur()
	{
		return blur;
	}

	public void setBlur(int value)
	{
		blur = value;
	}

	public int getHighlights()
	{
		return highlights;
	}

	public void setHighlights(int value)
	{
		highlights = value;
	}

	public int getShadows()
	{
		return shadows;
	}

	public void setShadows(int value)
	{
		shadows = value;
	}

	public int getVignette()
	{
		return vignette;
	}

	public int getGrain()
	{
		return grain;
	}

	public void copyFrom(EffectParams other)
	{
		filterIndex = other.filterIndex;
		borderIndex = other.borderIndex;
		textureIndex = other.textureIndex;
		overlayIndex = other.overlayIndex;
		patternIndex = other.patternIndex;
		adjustmentSlot = other.adjustmentSlot;
		brightness = other.brightness;
		contrast = other.contrast;
		saturation = other.saturation;
		temperature = other.temperature;
		tint = other.tint;
		sharpen = other.sharpen;
		blur = other.blur;
		highlights = other.highlights;
		shadows = other.shadows;
		vignette = other.vignette;
		grain = other.grain;
		fadeAmount = other.fadeAmount;
		softness = other.softness;
		vignetteStrength = other.vignetteStrength;
		// A new TiltSettings object is built, so the two params never hold the same tilt object
		// and later edits to one do not reach the other.
		tiltSettings = other.tiltSettings == null ? null : new TiltSettings(other.tiltSettings);
	}

	/**
	 * True when any value a render reads differs; adjustmentSlot only picks the slider shown.
	 */
	public boolean hasChanged(EffectParams other)
	{
		TiltSettings a = tiltSettings, b = other.tiltSettings;
		// Two null tilts count as equal and one null counts as a change; otherwise only mode,
		// centre and size are compared.
		boolean tiltChanged = a == null || b == null ? a != b
			: a.mode != b.mode || a.centerX != b.centerX || a.centerY != b.centerY || a.size != b.size;
		// The float fields are compared exactly, so any difference in value at all counts as a
		// change.
		return tiltChanged || filterIndex != other.filterIndex || borderIndex != other.borderIndex || textureIndex != other.textureIndex
			|| overlayIndex != other.overlayIndex || patternIndex != other.patternIndex || brightness != other.brightness
			|| contrast != other.contrast || saturation != other.saturation || temperature != other.temperature || tint != other.tint
			|| sharpen != other.sharpen || blur != other.blur || highlights != other.highlights || shadows != other.shadows
			|| vignette != other.vignette || grain != other.grain || fadeAmount != other.fadeAmount || softness != other.softness
			|| vignetteStrength != other.vignetteStrength;
	}

	/**
	 * Puts every value back to neutral; the slider slot stays.
	 */
	public void reset()
	{
		int slot = adjustmentSlot;
		// A fresh instance supplies every default, including a null tiltSettings, so a reset also
		// clears the tilt.
		copyFrom(new EffectParams());
		adjustmentSlot = slot;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The position of each value here is its index in the constructor below, so adding a field
		// means changing both places in the same order.
		dest.writeIntArray(new int[] { filterIndex, borderIndex, textureIndex, overlayIndex, patternIndex, adjustmentSlot, brightness, contrast,
			saturation, temperature, tint, sharpen, blur, highlights, shadows, vignette, grain });
		dest.writeFloatArray(new float[] { fadeAmount, softness, vignetteStrength });
		dest.writeParcelable(tiltSettings, flags);
	}

	EffectParams(Parcel in)
	{
		int[] v = in.createIntArray();
		filterIndex = v[0];
		borderIndex = v[1];
		textureIndex = v[2];
		overlayIndex = v[3];
		patternIndex = v[4];
		adjustmentSlot = v[5];
		brightness = v[6];
		contrast = v[7];
		saturation = v[8];
		temperature = v[9];
		tint = v[10];
		sharpen = v[11];
		blur = v[12];
		highlights = v[13];
		shadows = v[14];
		vignette = v[15];
		grain = v[16];
		float[] f = in.createFloatArray();
		fadeAmount = f[0];
		softness = f[1];
		vignetteStrength = f[2];
		// The tilt is read with its own class loader, so a null written by writeParcelable comes
		// back as null.
		tiltSettings = in.readParcelable(TiltSettings.class.getClassLoader());
	}

	public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>()
	{
		public EffectParams createFromParcel(Parcel in)
		{
			return new EffectParams(in);
		}

		public EffectParams[] newArray(int size)
		{
			return new EffectParams[size];
		}
	};
}
