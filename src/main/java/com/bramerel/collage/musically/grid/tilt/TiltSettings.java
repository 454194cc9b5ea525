package com.bramerel.collage.musically.grid.tilt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tilt-shift focus: its mode, its centre and its size, each as a fraction of the image
 * (size is the radius of the circle, or the half height of the band, over the shorter side).
 */
public class TiltSettings implements Parcelable {

    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        public int index() {
            return ordinal();
        }
    }

    public TiltMode mode = TiltMode.RADIAL;
    public float centerX = .5f;
    public float centerY = .5f;
    public float size = .25f;

    public TiltSettings() {
    }

    public TiltSettings(TiltSettings other) {
        mode = other.mode;
        centerX = other.centerX;
        centerY = other.centerY;
        size = other.size;
    }

    TiltSettings(Parcel in) {
        mode = TiltMode.values()[in.readInt()];
        centerX = in.readFloat();
        centerY = in.readFloat();
        size = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode.index());
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        dest.writeFloat(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TiltSettings> CREATOR = new Creator<TiltSettings>() {
        public TiltSettings createFromParcel(Parcel in) {
            return new TiltSettings(in);
        }

        public TiltSettings[] newArray(int size) {
            return new TiltSettings[size];
        }
    };
}
