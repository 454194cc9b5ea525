/*
 * Exercises the sticker gallery that MainActivity shows after its stickers button: a drawer of
 * categories, a grid of one category's stickers with a selection count, and OK, which draws the
 * picks onto the photo. Cells are built straight from the grid's adapter and clicked through the
 * grid, and results are read from the adapter's items, the header text, alert dialogs and the
 * photo's pixels.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.MainActivity;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPickerTest {

    static MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.openPhoto(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        a.myClickHandler(a.findViewById(R.id.button_stickers));
        return a;
    }

    /**
     * Builds a cell, clicks it through the grid and returns the visibility of that same cell's
     * selection mark, so the click handler must update the view it is given; VISIBLE means picked,
     * INVISIBLE unpicked.
     */
    static int check(StickerGalleryFragment f, int position) {
        View cell = f.stickerAdapter.getView(position, null, f.gridView);
        f.gridView.performItemClick(cell, position, position);
        return cell.findViewById(R.id.image_view_item_selected).getVisibility();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void drawerListsCategoriesATapShowsItsGroupAndOkPlacesThePicks() {
        MainActivity a = open();
        StickerGalleryFragment f = a.stickerFragment;
        // The main looper is run a second ahead so the drawer has opened before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(f.drawerLayout.isDrawerOpen(Gravity.LEFT));
        ListAdapter nav = f.drawerList.getAdapter();
        assertEquals(12, nav.getCount());
        assertEquals("Accessory", text(nav.getView(1, null, f.drawerList).findViewById(R.id.nav_list_text)));
        assertEquals("Others", text(nav.getView(11, null, f.drawerList).findViewById(R.id.nav_list_text)));

        // Row 3 shows group 2 of StickerResources, so rows and groups are offset by one; the tap
        // also closes the drawer.
        f.drawerList.performItemClick(null, 3, 3);
        assertFalse(f.drawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals(StickerResources.groups[2][0], f.stickerAdapter.items[0].drawableId);
        assertEquals(View.VISIBLE, check(f, 0));
        assertEquals("1/12 selected", text(f.headerText));
        // A freshly built cell for item 0 also shows the mark, so the pick lives in the adapter's
        // items, not only in the clicked view.
        assertEquals(View.VISIBLE, f.stickerAdapter.getView(0, null, f.gridView)
                .findViewById(R.id.image_view_item_selected).getVisibility());
        assertEquals(View.INVISIBLE, check(f, 0));
        assertEquals("0/12 selected", text(f.headerText));

        check(f, 1);
        f.getView().findViewById(R.id.sticker_gallery_ok).performClick();
        Bitmap sticker = BitmapFactory.decodeResource(a.getResources(), StickerResources.groups[2][1]);
        // After OK the photo's centre (150, 150) matches the sticker's pixel (64, 64), so the
        // picked sticker is drawn onto the photo with that point at the centre.
        assertEquals(sticker.getPixel(64, 64), a.photo.getPixel(150, 150));
    }

    @Test
    public void capCountsTheBaseAndMenuWithDrawerOpenClearsThePicks() {
        StickerGalleryFragment f = open().stickerFragment;
        // With 11 stickers already counted, one more pick reaches the cap of 12; a second is
        // refused with a dialog and its count stays 0.
        f.setBaseSelectedCount(11);
        assertEquals(View.VISIBLE, check(f, 0));
        assertEquals(View.INVISIBLE, check(f, 1));
        assertEquals("You can choose at most 12 stickers",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, f.stickerAdapter.items[1].count);

        View menu = f.getView().findViewById(R.id.imb_fragment_sticker_menu);
        // The first press keeps the pick; the second clears every item and the selection list,
        // which the test name ties to the drawer being open by then.
        menu.performClick();
        assertEquals(1, f.stickerAdapter.items[0].count);
        menu.performClick();
        assertEquals(0, f.stickerAdapter.items[0].count);
        assertTrue(f.selectedStickers.isEmpty());
    }
}
