package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One grid cell. An album has its name as path, a photo count and a cover image; a photo has an
 * empty path and counts how often it was picked.
 */
public class ImageSource {
    public int photoCount;
    public int selectedCount;
    String path;
    String imagePath;
    String thumbnailPath;

    public ImageSource(String path, String imagePath, int photoCount) {
        this(path, imagePath, null, photoCount);
    }

    public ImageSource(String path, String imagePath, String thumbnailPath, int photoCount) {
        this.path = path;
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
        this.photoCount = photoCount;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public Bitmap loadBitmap() {
        return BitmapFactory.decodeFile(imagePath);
    }

    public Bitmap loadThumbnail(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(thumbnailPath, options);
    }
}
