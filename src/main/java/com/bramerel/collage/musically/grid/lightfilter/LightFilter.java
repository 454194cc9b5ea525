package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * One light preset, read from a raw resource of key=value lines ('#' starts a comment). Each key
 * is a field name below; a missing key keeps the neutral value given here (no change).
 */
public class LightFilter {
	int aColor, bColor; // the leak's two colours, #rrggbb
	float aType, bType; // opacity 0..1 of colour a and of colour b over the photo
	int useTime; // phase in degrees that shifts the leak's soft waves
	float abPos = 0.5f; // where along the field (0..1) colour a gives way to colour b
	float brightness = 1; // strength of the whole leak, multiplies both opacities
	int nUse; // leak shape: 0 none, 1 diagonal from a (top left) to b, 2 radial from a (centre) to b (edges)
	int[] rc = identity(), rl = identity(), gc = identity(), gl = identity(); // curves as points x:y,...: rc all channels, rl red, gc green, gl blue
	int toneLow, toneMid, toneHigh; // levels (-255..255) added to the shadows, midtones, highlights
	float gamma = 1; // above 1 brightens the midtones
	float red = 1, green = 1, blue = 1; // channel gains, applied after saturation
	float saturation = 1; // 0 grey, 1 unchanged, above 1 stronger
	int saturationMode; // 0 every pixel alike, 1 vibrance: dull pixels change most
	float luminance = 1; // multiplies all channels, last
	float darkRecover; // lifts the shadows, 0 none to 1 strong
	float blackLevel; // input level (0..255) that becomes black
	int offsetX, offsetY; // shifts the adjusted region; what falls past the bitmap is left out
	float inputGamma = 1; // gamma taken from the input before everything else, above 1 brightens

	public float getInputGamma() {
		return inputGamma;
	}

	static int[] identity() {
		int[] t = new int[256];
		for (int i = 0; i < 256; ++i)
			t[i] = i;
		return t;
	}

	public static LightFilter load(Context context, int rawId) {
		LightFilter f = new LightFilter();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId)));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq < 0)
					continue;
				Field field = LightFilter.class.getDeclaredField(line.substring(0, eq).trim());
				String v = line.substring(eq + 1).trim();
				if (field.getType() == float.class) {
					field.setFloat(f, Float.parseFloat(v));
				} else if (field.getType() == int.class) {
					field.setInt(f, v.startsWith("#") ? Integer.parseInt(v.substring(1), 16) : Integer.parseInt(v));
				} else {
					String[] knots = v.split(",");
					CurvePoint[] pts = new CurvePoint[knots.length];
					for (int i = 0; i < knots.length; ++i) {
						String[] xy = knots[i].split(":");
						pts[i] = new CurvePoint(Integer.parseInt(xy[0].trim()), Float.parseFloat(xy[1]));
					}
					LightFilterHelper.applyCurve(pts, (int[]) field.get(f));
				}
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return f;
	}
}
