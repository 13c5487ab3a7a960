/*
 * Checks AlbumArtCollage.combineImages against the ImageLoader disk cache. Art saved under keys is
 * combined into a collage of the requested size, and the result is written to the cache directory
 * under the md5 of the collage name. A later call with that name shows the stored file even when
 * given no keys. With no keys, or only uncached ones, the view ends with no bitmap and no file is
 * written. The work finishes off the test thread, so each check waits with
 * ImageUtilsTest.waitUntil.
 */
package com.cyretro.synchrotone.utils;

import static com.cyretro.synchrotone.utils.ImageUtilsTest.shown;
import static com.cyretro.synchrotone.utils.ImageUtilsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.cyretro.synchrotone.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The collage of album art already in the disk cache, kept in the cache dir under md5(name).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtCollageTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh ImageLoader for this test's application (see ImageUtilsTest).
        ImageLoader.getInstance().destroy();
        app.onCreate();
    }

    @After
    public void tearDown() {
        // The loader is process-wide, so it is torn down after each test as well as before.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void collageOfCachedArtIsStoredUnderMd5OfItsNameAndReused() throws Exception {
        // Two of the three keys below are cached. The collage is still built when "Not Cached" has
        // no art.
        cache("Red Band___Red Album4", Color.RED);
        cache("Blue Band___Blue Album4", Color.BLUE);
        final ImageView view = new ImageView(app);

        AlbumArtCollage.combineImages(new String[]{"Red Band___Red Album4", "Blue Band___Blue Album4", "Not Cached"},
                app, view, 60, 60, 2, false, "recent");
        waitUntil(() -> shown(view) != null);

        File stored = new File(app.getCacheDir(), AlbumArtCollage.md5("recent"));
        assertTrue(stored.exists());
        // The collage is 60 px wide, the requested size, not the 32 px of the cached art.
        assertEquals(60, shown(view).getWidth());

        // The same name gives the stored collage, even for an empty list.
        final ImageView again = new ImageView(app);
        // The list is empty, yet the name "recent" alone finds the stored file.
        AlbumArtCollage.combineImages(new String[0], app, again, 60, 60, 2, false, "recent");
        waitUntil(() -> shown(again) != null);
        assertEquals(60, shown(again).getHeight());
    }

    @Test
    public void emptyListOrNoneCachedGivesNoImage() throws Exception {
        final ImageView view = new ImageView(app);
        // The view starts with a cover, so waiting for shown to become null proves combineImages
        // cleared it.
        view.setImageResource(R.drawable.small_cover);

        AlbumArtCollage.combineImages(new String[0], app, view, 60, 60, 2, false, "nothing");
        waitUntil(() -> shown(view) == null);

        // An empty result is not stored, so a later call with this name finds no collage.
        assertFalse(new File(app.getCacheDir(), AlbumArtCollage.md5("nothing")).exists());

        final ImageView uncached = new ImageView(app);
        uncached.setImageResource(R.drawable.small_cover);
        // Keys missing from the disk cache give the same result as an empty list.
        AlbumArtCollage.combineImages(new String[]{"Not Cached"}, app, uncached, 60, 60, 2, false, "uncached");
        waitUntil(() -> shown(uncached) == null);
        assertFalse(new File(app.getCacheDir(), AlbumArtCollage.md5("uncached")).exists());
    }

    private static void cache(String key, int color) throws Exception {
        // A one-colour 32 px square saved straight into the loader's disk cache, so no fetch is
        // involved.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ImageLoader.getInstance().getDiskCache().save(key, bitmap);
    }
}
