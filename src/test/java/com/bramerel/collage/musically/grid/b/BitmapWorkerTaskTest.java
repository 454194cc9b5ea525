/*
 * Tests the task that loads a photo into an image view. It writes a red full-size PNG and a green
 * thumbnail, runs the task against a view whose drawable is a WorkerDrawable holding that task,
 * and reads the bitmap the view ends with. The cases cover preferring the thumbnail, falling back
 * to the full image when no thumbnail path is given, and a missing file that leaves the 1x1
 * starting bitmap and shows exactly one toast.
 */
package com.bramerel.collage.musically.grid.b;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.Idle;
import com.bramerel.collage.musically.grid.gallery.AlbumGridTest;
import com.bramerel.collage.musically.grid.gallery.ImageSource;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapWorkerTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();

    Bitmap load(ImageSource source, boolean useThumbnail) {
        ImageView view = new ImageView(context);
        // With 2 as the last argument, the asserts expect the 80-wide thumbnail to come back 40
        // wide while the full image loaded without a thumbnail stays 80 wide.
        BitmapWorkerTask task = new BitmapWorkerTask(context, view, source, useThumbnail, 2);
        // The view starts with a 1x1 bitmap. A failed load leaves it in place, which is why a
        // width of 1 marks the failure below.
        view.setImageDrawable(new BitmapWorkerTask.WorkerDrawable(context.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), task));
        task.execute(1L);
        // Waiting on FINISHED lets both the background work and its main-thread result complete
        // before the drawable is read.
        Idle.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadsThumbnailWhenAskedAndPresentElseFullImageAndToastsAFailure() throws IOException {
        File dir = tmp.getRoot();
        String full = AlbumGridTest.png(dir, "full.png", 80, 60, Color.RED);
        String thumb = AlbumGridTest.png(dir, "thumb.png", 80, 60, Color.GREEN);

        // The four-argument ImageSource carries a thumbnail path as its third argument; the
        // three-argument form used below has none.
        Bitmap b = load(new ImageSource("", full, thumb, 0), true);
        assertEquals(Color.GREEN, b.getPixel(0, 0));
        assertEquals(40, b.getWidth());
        assertEquals(Color.RED, load(new ImageSource("", full, thumb, 0), false).getPixel(0, 0));
        b = load(new ImageSource("", full, 0), true);
        assertEquals(Color.RED, b.getPixel(0, 0));
        assertEquals(80, b.getWidth());

        // gone.png is never written, so this load has to fail.
        assertEquals(1, load(new ImageSource("", new File(dir, "gone.png").getPath(), 0), false).getWidth());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("The photo could not be loaded", ShadowToast.getTextOfLatestToast());
    }
}
