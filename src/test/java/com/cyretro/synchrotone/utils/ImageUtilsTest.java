/*
 * Exercises ImageUtils and LastFmClient against a local LastFmServer. setUp seeds it with an album
 * with a red cover, an album with no art and a blue artist image, and stores its base URL and API
 * key in the default preferences under the client's keys. Each test starts a fetch into an
 * ImageView, then polls with waitUntil, which sleeps and idles the main looper until the view's
 * bitmap or the server's request count reaches the expected state. The centre pixel's colour tells
 * which image arrived, and requestCount tells whether the cache or the network served it.
 * waitUntil and shown are package-visible for AlbumArtCollageTest.
 */
package com.cyretro.synchrotone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.cyretro.synchrotone.R;
import com.cyretro.synchrotone.host.LastFmServer;
import com.cyretro.synchrotone.lastfmapi.LastFmClient;
import com.cyretro.synchrotone.lastfmapi.callbacks.AlbuminfoListener;
import com.cyretro.synchrotone.lastfmapi.callbacks.ArtistInfoListener;
import com.cyretro.synchrotone.lastfmapi.models.AlbumQuery;
import com.cyretro.synchrotone.lastfmapi.models.ArtistQuery;
import com.cyretro.synchrotone.lastfmapi.models.album.Album;
import com.cyretro.synchrotone.lastfmapi.models.artist.Artist;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Album art and artist images as the app fetches them: disk cache, else Last.fm (the loopback
 * stand-in), else the size's placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    /**
     * The red channels differ widely, 0xd0 against 0x20, so a colour check can tell the two images
     * apart and a blend lands in between.
     */
    private static final int RED = 0xffd02020;
    private static final int BLUE = 0xff2040d0;

    private Application app;
    private LastFmServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ImageLoader is one per process while Robolectric makes an Application per test, so
        // start from this test's application as a fresh process would.
        ImageLoader.getInstance().destroy();
        app.onCreate();
        server = new LastFmServer();
        server.addAlbum("Red Band", "Red Album", png(RED));
        // A null image makes an album with no art.
        server.addAlbum("Blue Band", "Bare Album", null);
        server.addArtist("Blue Band", png(BLUE));
        // commit writes synchronously, so the URL and key are in place before any fetch reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LastFmClient.BASE_URL_KEY, server.baseUrl())
                .putString(LastFmClient.API_KEY_KEY, "test-key").commit();
    }

    @After
    public void tearDown() {
        // Stopping the server and destroying the loader keep one test's server and cache away from
        // the next test.
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void albumArtComesFromLastFmThenFromTheDiskCache() throws Exception {
        final ImageView first = new ImageView(app);
        ImageUtils.FetchAlbumArtLarge("Red Band", "Red Album", app, first);
        // The disk cache starts empty, so this red cover must come over the network.
        waitUntil(() -> centre(first) == RED);
        // album.getinfo and the image, then the size-1 preview the call starts after 100 ms,
        // which the loader reads twice as it is not disk-cached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> server.requestCount() == 4);

        final ImageView second = new ImageView(app);
        ImageUtils.FetchAlbumArtLarge("Red Band", "Red Album", app, second);
        waitUntil(() -> centre(second) == RED);
        // The second fetch is served from the disk cache, so the count stays at 4.
        assertEquals(4, server.requestCount());
    }

    @Test
    public void albumWithoutArtShowsThePlaceholderOrTheArtistImage() throws Exception {
        final ImageView album = new ImageView(app);
        ImageUtils.FetchAlbumArt("Blue Band", "Bare Album", app, album, 3);
        // The placeholder URL cannot load, so the loader's failure image shows.
        waitUntil(() -> shown(album) != null);
        // assertCover compares the width and one pixel with the decoded small_cover resource.
        assertCover(R.drawable.small_cover, album);

        final ImageView either = new ImageView(app);
        ImageUtils.FetchAlbumArtOrArtistImage("Blue Band", "Bare Album", app, either, 4);
        // The album has no art, so the artist's blue image is shown instead.
        waitUntil(() -> centre(either) == BLUE);
    }

    @Test
    public void blurredArtistImageIsTheArtistImageShrunk() throws Exception {
        final ImageView view = new ImageView(app);
        ImageUtils.FetchArtistImage("Blue Band", app, view, 3, true);
        // The loader shows the 32 px download first; the blur task then shows a copy decoded
        // with sample size 3, so smaller.
        waitUntil(() -> shown(view) != null && shown(view).getWidth() < 32);
        // The blur may shift colours slightly, so each channel is compared with BLUE within a
        // tolerance.
        assertClose(BLUE, centre(view));
    }

    @Test
    public void blurredAlbumOrArtistImageFromLastFmIsBlurred() throws Exception {
        // A 40 px cover, red in its four left columns and blue elsewhere.
        int[] pixels = new int[40 * 40];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % 40 < 4 ? RED : BLUE;
        Bitmap cover = Bitmap.createBitmap(pixels, 40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Edge Band has no artist image on the server, so only this cover can appear.
        server.addAlbum("Edge Band", "Edge Album", out.toByteArray());

        final ImageView view = new ImageView(app);
        ImageUtils.FetchAlbumArtOrArtistImage("Edge Band", "Edge Album", app, view, 4, true);
        // The loader shows the download first; the blur task then shows a copy decoded with
        // sample size 4, in which the edge has become a gradient.
        waitUntil(() -> shown(view) != null && shown(view).getWidth() < 40);
        Bitmap blurred = shown(view);
        int middle = Color.red(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
        // Worked bounds: the red channel must be above 32 + 20 = 52 and below 208 - 20 = 188. That
        // rules out pure BLUE and pure RED and leaves a mix.
        assertTrue("red " + middle, middle > Color.red(BLUE) + 20 && middle < Color.red(RED) - 20);
    }

    @Test
    public void offlineEachSizeShowsItsPlaceholderWithoutAskingLastFm() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected, so every fetch below sees no connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ImageView small = new ImageView(app), medium = new ImageView(app), large = new ImageView(app), artist = new ImageView(app);

        ImageUtils.FetchAlbumArtSmall("Red Band", "Red Album", app, small);
        ImageUtils.FetchAlbumArtMedium("Red Band", "Red Album", app, medium);
        ImageUtils.FetchAlbumArtLarge("Red Band", "Red Album", app, large);
        ImageUtils.FetchArtistImageLarge("Blue Band", app, artist);

        // Each size falls back to its own placeholder, and the large artist image shares
        // large_cover.
        assertCover(R.drawable.small_cover, small);
        assertCover(R.drawable.medium_cover, medium);
        assertCover(R.drawable.large_cover, large);
        assertCover(R.drawable.large_cover, artist);
        // Zero requests shows the offline check comes before any call to the server.
        assertEquals(0, server.requestCount());
    }

    @Test
    public void nullContextDoesNothing() {
        ImageView view = new ImageView(app);
        view.setImageResource(R.drawable.smallicon);
        Drawable before = view.getDrawable();

        // With a null context none of the three calls may change the view or reach the server.
        // Idling runs anything posted, so a late change would show.
        ImageUtils.FetchAlbumArtLarge("Red Band", "Red Album", null, view);
        ImageUtils.FetchArtistImageLarge("Blue Band", null, view);
        ImageUtils.FetchAlbumArtOrArtistImage("Red Band", "Red Album", null, view, 4);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(before, view.getDrawable());
        assertEquals(0, server.requestCount());
    }

    @Test
    public void lastFmErrorsAndUnreachableServiceCallTheFailureCallbacks() throws Exception {
        final List<String> results = new ArrayList<>();
        LastFmClient client = LastFmClient.getInstance(app);
        // Neither "No Album" nor "No Band" is on the server, so both lookups must fail.
        client.getAlbumInfo(new AlbumQuery("No Album", "Red Band"), albumListener(results));
        client.getArtistInfo(new ArtistQuery("No Band"), new ArtistInfoListener() {
            @Override
            public void artistInfoSuccess(Artist artist) {
                results.add("artist " + artist.getName());
            }

            @Override
            public void artistInfoFailed() {
                results.add("artist failed");
            }
        });
        // The two callbacks arrive asynchronously in no fixed order, hence the contains checks.
        waitUntil(() -> results.size() == 2);
        assertTrue(results.contains("album failed") && results.contains("artist failed"));

        // With the server stopped, even an album that exists must end in albumInfoFailed.
        server.stop();
        results.clear();
        client.getAlbumInfo(new AlbumQuery("Red Album", "Red Band"), albumListener(results));
        waitUntil(() -> results.size() == 1);
        assertEquals("album failed", results.get(0));
    }

    @Test
    public void blurTurnsASharpEdgeIntoAGradientInASmallerImage() {
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % 200 < 40 ? Color.BLACK : Color.WHITE;
        Bitmap sharp = Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);

        // Argument 2 halves each side, from 200 px to the 100 px the asserts expect. The black
        // edge sits at column 40 of 200, which is column 20 after halving.
        Bitmap blurred = ImageUtils.drawableToBitmap(ImageUtils.createBlurredImageFromBitmap(sharp, app, 2));

        assertEquals(100, blurred.getWidth());
        assertEquals(100, blurred.getHeight());
        // Counts the pixels on row 50 that are neither near black nor near white.
        int between = 0;
        for (int x = 0; x < 100; x++) {
            int level = Color.red(blurred.getPixel(x, 50));
            if (level > 30 && level < 225)
                between++;
            if (x > 0)
                assertTrue("falls at " + x, level >= Color.red(blurred.getPixel(x - 1, 50)) - 3);
        }
        assertTrue(Color.red(blurred.getPixel(0, 50)) < 20 && Color.red(blurred.getPixel(99, 50)) > 235);
        // At least 10 grey pixels show the sharp edge has spread into a gradient.
        assertTrue("only " + between + " grey pixels", between >= 10);
    }

    /**
     * Records each album outcome as a string, so a test can wait on the list size and then check
     * the text.
     */
    private static AlbuminfoListener albumListener(final List<String> results) {
        return new AlbuminfoListener() {
            @Override
            public void albumInfoSucess(Album album) {
                results.add("album " + album.getName());
            }

            @Override
            public void albumInfoFailed() {
                results.add("album failed");
            }
        };
    }

    /**
     * A one-colour 32 px PNG, in the form the server hands out image bytes.
     */
    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Idles the main looper until done holds; image loading runs on background threads. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about 30 s. The sleep gives background loader threads time
        // to work, and the idle delivers what they post to the main thread.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The bitmap the view shows, or null. */
    static Bitmap shown(ImageView view) {
        // Any drawable that is not a BitmapDrawable, including none, counts as null, so waiting
        // for null means the view was cleared.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = shown(view);
        // Returns 0 when nothing is shown, which equals neither RED nor BLUE, so a wait on a
        // colour keeps going.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void assertCover(int cover, ImageView view) {
        // Compares the width and the pixel at (1, 1) with the decoded resource.
        Bitmap expected = BitmapFactory.decodeResource(app.getResources(), cover);
        assertEquals(expected.getWidth(), shown(view).getWidth());
        assertEquals(expected.getPixel(1, 1), shown(view).getPixel(1, 1));
    }

    private static void assertClose(int expected, int actual) {
        // Each channel must lie within 8 of the expected value, and a failure prints the actual
        // colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
