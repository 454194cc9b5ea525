/*
 * Tests the gallery grid using two 40x30 blue PNGs in a Trip album. The album cell shows the name
 * and the count, and its cover starts 64 pixels wide until the background load replaces it with
 * the 40-wide photo. The test then opens the album and picks its second photo, checking that photo
 * cells hide the name row and show a pick count only for a picked photo. png is also used by the
 * other tests to write their image files.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.Idle;
import com.bramerel.collage.musically.grid.MainActivity;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumGridTest {

    /** Writes a one-colour PNG and returns its path. */
    public static String png(File dir, String name, int w, int h, int color) throws IOException {
        // PNG is lossless and ignores the quality value, so a pixel read back after decoding
        // equals the colour written.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The cast assumes the view holds a BitmapDrawable, both before and after the cover loads.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void albumCellShowsNameCountAndCoverAndPhotoCellOnlyItsPickCount() throws IOException {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip");
        album.mkdirs();
        png(album, "a.png", 40, 30, Color.BLUE);
        png(album, "b.png", 40, 30, Color.BLUE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The cell is built straight from the adapter, so the test does not rely on the grid
        // having laid out its children.
        View cell = a.gridView.getAdapter().getView(0, null, a.gridView);
        assertEquals("Trip", text(cell, R.id.textView_path));
        assertEquals("2 photos", text(cell, R.id.textViewCount));
        ImageView cover = cell.findViewById(R.id.imageView);
        // Right after getView the cover is 64 wide, and the 40-wide photo appears only once the
        // background load ends, which Idle.until waits for.
        assertEquals(64, shown(cover).getWidth());
        Idle.until(() -> shown(cover).getWidth() == 40);
        assertEquals(Color.BLUE, shown(cover).getPixel(0, 0));

        // The first click opens the album at position 0, so the adapter then lists its photos; the
        // second click picks the photo at position 1.
        a.gridView.performItemClick(null, 0, 0);
        a.gridView.performItemClick(null, 1, 1);
        View photo = a.gridView.getAdapter().getView(1, null, a.gridView);
        assertEquals(View.GONE, photo.findViewById(R.id.grid_item_text_container).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.textViewSelectedItemCount).getVisibility());
        assertEquals("1", text(photo, R.id.textViewSelectedItemCount));
        // Position 0 was never picked, so its count view stays INVISIBLE and keeps its space
        // rather than being GONE.
        assertEquals(View.INVISIBLE, a.gridView.getAdapter().getView(0, null, a.gridView)
                .findViewById(R.id.textViewSelectedItemCount).getVisibility());
    }
}
