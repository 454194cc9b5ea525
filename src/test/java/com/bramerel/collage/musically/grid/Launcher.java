package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Not a test: starts the program as Android's launcher does, with Robolectric as its host. The
 * photos of -Dphotos=DIR (its sub-folders as albums, loose photos as an album named after DIR) go
 * into the Pictures folder; the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        File source = new File(System.getProperty("photos", ""));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] entries = source.listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            File[] photos = entry.isDirectory() ? entry.listFiles() : new File[] {entry};
            File album = new File(pictures, entry.isDirectory() ? entry.getName() : source.getName());
            album.mkdirs();
            for (File photo : photos) {
                if (photo.isFile()) Files.copy(photo.toPath(), new File(album, photo.getName()).toPath());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int n = 0; n < 20; n++) {
            Thread.sleep(100);
            Idle.until(() -> true);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
