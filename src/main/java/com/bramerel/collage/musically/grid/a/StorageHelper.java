package com.bramerel.collage.musically.grid.a;

import android.content.Context;
import android.os.Environment;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

public class StorageHelper {


    /**
     * {@code String} containing path of the directory used by the application
     * to store its data on external storage.
     */
    public static String getDirectoryPath(Context context) {
        // No separator is added between the storage root and the resource string, so the resource
        // value must begin with one.
        return Environment.getExternalStorageDirectory().toString() +
            context.getString(R.string.directory);
    }

}
