/*
 * Drives the whole app through Robolectric with native graphics. It writes small JPEGs into two
 * album folders, launches the activity, and takes one photo from the album grid through a filter,
 * a square crop, two stickers and a save. It then checks that back closes the open panel before
 * leaving the editor. Each step reads the activity's fields directly after its click, and
 * Idle.until first lets background work land on the main thread. The steps run in order, each
 * starting from the photo the previous one left.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Every photo is a solid 120x80 colour, so one pixel stands for the whole image, and a width
     * of 120 tells a loaded cover from anything shown before it.
     */
    static void writePhoto(File album, String name) throws Exception {
        album.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(new File(album, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /**
     * Idling after the click lets whatever the click posted to the main looper run before the
     * caller's next assertion.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        Idle.until(() -> true);
    }

    @Test
    public void albumsToEditedSavedPhotoAndBack() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (String name : new String[] {"1.jpg", "2.jpg", "3.jpg"}) writePhoto(new File(pictures, "Trip"), name);
        writePhoto(new File(pictures, "Home"), "1.png");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = a.gridView;

        // The grid shows both albums with their counts, and each cover replaces the placeholder.
        Idle.until(() -> grid.getChildCount() == 2 && ((BitmapDrawable) ((ImageView) grid.getChildAt(1)
                .findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth() == 120);
        Set<String> cells = new HashSet<>();
        for (int n = 0; n < 2; n++) {
            View cell = grid.getChildAt(n);
            cells.add(((TextView) cell.findViewById(R.id.textView_path)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.textViewCount)).getText());
        }
        assertEquals(Set.of("Trip 3 photos", "Home 1 photos"), cells);

        // The test does not fix the order of the albums in files, so the index of Trip is looked
        // up rather than assumed.
        int trip = a.files.get(0).getName().equals("Trip") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(trip), trip, trip);
        assertEquals(3, grid.getAdapter().getCount());
        // With Trip open, position 0 is its first photo. Opening it loads the full 120-wide image
        // checked below.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, a.editor.getVisibility());
        assertEquals(120, a.photo.getWidth());

        // A filter tap renders into the shown image: grey has no colour left.
        View panel = a.effectFragment.getView();
        click(panel, R.id.button_fx);
        // The RecyclerView's first child is taken as the row of filter items; item 1 is the filter
        // whose result must come out grey.
        ViewGroup filters = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.filter_RecyclerView)).getChildAt(0);
        filters.getChildAt(1).performClick();
        // shown stays the same object as photo until the filtered result arrives, so this identity
        // check waits for the render.
        Idle.until(() -> a.shown != a.photo);
        int grey = a.shown.getPixel(60, 40);
        // A tolerance of 2 between red and blue allows for rounding in the render.
        assertEquals(Color.red(grey), Color.blue(grey), 2);

        // Crop at 1:1 then OK leaves a square photo.
        a.myClickHandler(a.findViewById(R.id.button_crop));
        // button2 selects the ratio that the square check after OK relies on; from 120x80 that
        // means cropping to a square.
        click(a.cropFragment.getView(), R.id.button2);
        click(a.cropFragment.getView(), R.id.button_ok);
        assertEquals(a.photo.getWidth(), a.photo.getHeight());

        // Two stickers are drawn across the photo's middle.
        Bitmap before = a.photo;
        a.myClickHandler(a.findViewById(R.id.button_stickers));
        GridView stickers = (GridView) a.stickerFragment.getView().findViewById(R.id.gridView);
        for (int n = 0; n < 2; n++) {
            // getView builds a fresh cell for each click. performItemClick only hands that view to
            // the item listener, so the cell need not be attached to the grid.
            stickers.performItemClick(stickers.getAdapter().getView(n, null, stickers), n, n);
        }
        click(a.stickerFragment.getView(), R.id.sticker_gallery_ok);
        assertNotSame(before, a.photo);
        // A quarter of the width at half the height lies on the photo's middle row, where the
        // placed stickers should change the pixel.
        assertTrue(a.photo.getPixel(a.photo.getWidth() / 4, a.photo.getHeight() / 2)
                != before.getPixel(a.photo.getWidth() / 4, a.photo.getHeight() / 2));
        assertEquals(2, a.placedStickers);

        // Save writes a JPEG into the storage directory and the toast names it.
        a.myClickHandler(a.findViewById(R.id.button_save));
        String toast = ShadowToast.getTextOfLatestToast();
        // The path is taken as everything from the first slash in the toast, which assumes the
        // message ends with the absolute path.
        File saved = new File(toast.substring(toast.indexOf('/')));
        assertTrue(saved.getPath().startsWith(com.bramerel.collage.musically.grid.a.StorageHelper.getDirectoryPath(a)));
        // outMimeType comes from the decoded file, so this checks the encoded format rather than
        // the file name.
        BitmapFactory.Options options = new BitmapFactory.Options();
        assertNotNull(BitmapFactory.decodeFile(saved.getPath(), options));
        assertEquals("image/jpeg", options.outMimeType);

        // Back closes the open panel first, then leaves the editor.
        click(panel, R.id.button_fx);
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.editor.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
