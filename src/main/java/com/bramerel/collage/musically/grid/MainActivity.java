/*
 * Lists the album folders under the shared Pictures directory, opens one as a grid of its photos,
 * and opens a tapped photo in an editor hosted by EffectFragment. The files and items lists run in
 * parallel by grid position, and inAlbum says whether a position means a folder or a photo. Crop
 * and sticker overlays report back through callbacks that build a new source bitmap and pass it to
 * setPhoto, which makes the fragment render again. Each render comes back through onBitmap into
 * shown, and save writes that rendered bitmap, not the source.
 */
package com.bramerel.collage.musically.grid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.a.StorageHelper;
import com.bramerel.collage.musically.grid.c.BitmapLoader;
import com.bramerel.collage.musically.grid.c.CropFragment;
import com.bramerel.collage.musically.grid.gallery.ImageSource;
import com.bramerel.collage.musically.grid.gallery.PhotoGridAdapter;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectListeners;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;

import huji.camera.analog.film.rainbow.filter.fujifilm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the album grid, then the editor on the chosen photo with the effects panel, crop,
 * stickers and save.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener,
        EffectFragment.BitmapCallback, EffectListeners.OnTabListener, EffectListeners.ProgressListener,
        CropFragment.CropListener, StickerGalleryFragment.SelectionListener {

    public GridView gridView;
    public ImageView photoView;
    View editor;
    public EffectFragment effectFragment;
    public CropFragment cropFragment;
    public StickerGalleryFragment stickerFragment;
    Fragment overlay;
    /** The editor's source photo, and the last bitmap it rendered from it. */
    public Bitmap photo;
    Bitmap shown;
    /** The folders of the albums while the grid lists albums, else the photo files of one. */
    List<File> files = new ArrayList<>();
    /**
     * One cell per entry of files at the same index, so both lists must be cleared and filled
     * together.
     */
    List<ImageSource> items = new ArrayList<>();
    boolean inAlbum;
    /**
     * Running total of stickers placed across every sticker overlay, handed to each new gallery as
     * its starting count.
     */
    int placedStickers;
    /**
     * Title of the current effects tab; it replaces the busy title when loading ends or a render
     * arrives.
     */
    CharSequence label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridView = (GridView) findViewById(R.id.album_grid);
        photoView = (ImageView) findViewById(R.id.photo_view);
        editor = findViewById(R.id.editor);
        gridView.setOnItemClickListener(this);
        showAlbums();
    }

    /**
     * The suffix test lower-cases the name first, so ".JPG" matches too; listFiles gives null for
     * an unreadable folder, and that becomes an empty array.
     */
    static File[] photosIn(File folder) {
        File[] photos = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg")
                || name.toLowerCase().endsWith(".png"));
        return photos == null ? new File[0] : photos;
    }

    void showAlbums() {
        inAlbum = false;
        files.clear();
        items.clear();
        File[] folders = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(File::isDirectory);
        // listFiles gives null when the Pictures directory cannot be listed, which leaves the grid
        // empty.
        for (File folder : folders == null ? new File[0] : folders) {
            File[] photos = photosIn(folder);
            // Skipping empty folders keeps every album cell backed by a cover photo and keeps
            // files and items aligned.
            if (photos.length == 0) continue;
            files.add(folder);
            // The cover is whichever photo listFiles returns first, because the listing is not
            // sorted.
            items.add(new ImageSource(folder.getName(), photos[0].getPath(), photos.length));
        }
        gridView.setAdapter(new PhotoGridAdapter(this, items, gridView));
    }

    void showPhotos(File folder) {
        inAlbum = true;
        files.clear();
        items.clear();
        for (File file : photosIn(folder)) {
            files.add(file);
            // Photo cells pass an empty name and a count of 0.
            items.add(new ImageSource("", file.getPath(), 0));
        }
        gridView.setAdapter(new PhotoGridAdapter(this, items, gridView));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!inAlbum) {
            showPhotos(files.get(position));
            return;
        }
        // The pick count goes up and the grid redraws before the file is decoded, so it also rises
        // when decoding fails.
        items.get(position).selectedCount++;
        ((PhotoGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
        // The bitmap is sampled down to the longer screen side. For a 4000-pixel-wide photo on a
        // 1920 screen the factor goes 1→2→4, since 4000 > 3840. The two one-slot arrays receive
        // that factor and are not read afterwards.
        Bitmap bitmap = BitmapLoader.loadBitmap(files.get(position).getPath(),
                BitmapLoader.getMaxSize(this), new int[1], new int[1]);
        if (bitmap != null) openPhoto(bitmap);
    }

    /** Shows the editor on the bitmap, with the effects panel below it. */
    public void openPhoto(Bitmap bitmap) {
        gridView.setVisibility(View.GONE);
        editor.setVisibility(View.VISIBLE);
        // The effects fragment is created only on the first open; later photos reuse it through
        // setPhoto.
        if (effectFragment != null) {
            setPhoto(bitmap);
            return;
        }
        photo = shown = bitmap;
        photoView.setImageBitmap(bitmap);
        effectFragment = new EffectFragment();
        effectFragment.setSourceBitmap(bitmap);
        effectFragment.setCallback(this);
        effectFragment.setShowNavigation(true);
        effectFragment.setTabListener(this);
        effectFragment.setProgressListener(this);
        commit(getFragmentManager().beginTransaction().add(R.id.effect_container, effectFragment, "effects"));
    }

    /** Makes the bitmap the editor's source and renders the current effects on it. */
    void setPhoto(Bitmap bitmap) {
        photo = shown = bitmap;
        photoView.setImageBitmap(bitmap);
        effectFragment.replaceSourceBitmap(bitmap);
        effectFragment.refreshPreview();
    }

    /**
     * Running the pending transactions makes the add or remove take effect before the caller's
     * next line, for example the setBaseSelectedCount call right after the sticker overlay opens.
     */
    void commit(FragmentTransaction transaction) {
        transaction.commit();
        getFragmentManager().executePendingTransactions();
    }

    void openOverlay(Fragment fragment) {
        overlay = fragment;
        commit(getFragmentManager().beginTransaction().add(R.id.overlay_container, fragment, null));
    }

    void closeOverlay() {
        commit(getFragmentManager().beginTransaction().remove(overlay));
        overlay = null;
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_crop) {
            cropFragment = new CropFragment();
            // Crop works on the source photo, not on the rendered one, so the current effects are
            // applied again to the cropped result through setPhoto.
            cropFragment.setBitmap(photo);
            cropFragment.setListener(this);
            openOverlay(cropFragment);
        } else if (id == R.id.button_stickers) {
            stickerFragment = new StickerGalleryFragment();
            stickerFragment.setCallback(this);
            openOverlay(stickerFragment);
            stickerFragment.setBaseSelectedCount(placedStickers);
        } else if (id == R.id.button_save) {
            save();
        } else {
            // Every other button is forwarded to the effects panel by its view id.
            effectFragment.myClickHandler(id);
        }
    }

    void save() {
        File folder = new File(StorageHelper.getDirectoryPath(this));
        // The name holds the current time in milliseconds, so successive saves get different
        // files.
        File file = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This writes the last rendered bitmap at JPEG quality 90; a failure to open the file
            // surfaces as the exception's message in a toast.
            shown.compress(Bitmap.CompressFormat.JPEG, 90, out);
            Toast.makeText(this, getString(R.string.saved_to, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // A finished render becomes the bitmap that is shown and saved, and the title goes back
        // from the busy text to the tab label.
        shown = bitmap;
        photoView.setImageBitmap(bitmap);
        setTitle(label);
    }

    @Override
    public void onTabSelected(int tab) {
        label = effectFragment.tabLabel(tab);
        setTitle(label);
    }

    @Override
    public void setLoading(boolean loading) {
        setTitle(loading ? getString(R.string.busy) : label);
    }

    @Override
    public void onApply(int left, int top, int right, int bottom) {
        closeOverlay();
        // Only right and bottom are capped to the photo. For a 1000×800 photo and the rect (100,
        // 50, 1200, 700), right becomes 1000 and the crop is 900×650.
        right = Math.min(right, photo.getWidth());
        bottom = Math.min(bottom, photo.getHeight());
        setPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top));
    }

    @Override
    public void onCancel() {
        closeOverlay();
    }

    @Override
    public void onStickersSelected(StickerItem[] stickers) {
        closeOverlay();
        // Returning on an empty selection also keeps the division by stickers.length below from
        // running with zero.
        if (stickers.length == 0) return;
        // A mutable copy is needed because a Canvas draws into its bitmap, and the source photo
        // stays untouched.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // The stickers share one row, centred vertically, one cell each, and each is at most a
        // third of the height. For a 1200×900 photo with 3 stickers: cell 400, size min(400, 300)
        // = 300, top 300, lefts 50, 450 and 850.
        int cell = bitmap.getWidth() / stickers.length;
        int size = Math.min(cell, bitmap.getHeight() / 3);
        int top = (bitmap.getHeight() - size) / 2;
        for (int n = 0; n < stickers.length; n++) {
            Bitmap sticker = BitmapFactory.decodeResource(getResources(), stickers[n].drawableId);
            int left = n * cell + (cell - size) / 2;
            // Each sticker is stretched into its size×size square.
            canvas.drawBitmap(sticker, null, new Rect(left, top, left + size, top + size), null);
        }
        placedStickers += stickers.length;
        setPhoto(bitmap);
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onBackPressed() {
        // Back closes an open overlay first. Next the effects panel may consume it; otherwise the
        // editor hides and the photo grid shows again. From a photo grid it returns to the albums,
        // and only from the albums does the activity handle back itself.
        if (overlay != null) {
            closeOverlay();
        } else if (editor.getVisibility() == View.VISIBLE) {
            if (effectFragment.onBackPressed()) return;
            editor.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else if (inAlbum) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }
}
