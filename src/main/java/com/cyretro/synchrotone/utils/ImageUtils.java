/*
 * Loads album and artist images into image views, with bundled placeholders, low-resolution
 * previews and optional blurring. Each fetch builds a disk-cache key from the names and a size
 * code and shows the cached copy if there is one. Otherwise, when the network is up, it asks
 * LastFmClient for image URLs and hands them to ImageLoader; offline or without images it shows a
 * bundled cover matched to the size. For sizes above 1, the index-1 image is loaded 100 ms later
 * and used only until the full image arrives, coordinated through a per-call state object, while
 * the static stateKey lets the album-or-artist fetch drop superseded results.
 */
package com.cyretro.synchrotone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyretro.synchrotone.R;
import com.cyretro.synchrotone.lastfmapi.LastFmClient;
import com.cyretro.synchrotone.lastfmapi.callbacks.AlbuminfoListener;
import com.cyretro.synchrotone.lastfmapi.callbacks.ArtistInfoListener;
import com.cyretro.synchrotone.lastfmapi.models.AlbumQuery;
import com.cyretro.synchrotone.lastfmapi.models.ArtistQuery;
import com.cyretro.synchrotone.lastfmapi.models.album.Album;
import com.cyretro.synchrotone.lastfmapi.models.artist.Artist;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Image Utilities
 * <p/>
 * Helper functions involving images.
 */
public class ImageUtils {

    /**
     * Concatenation of the artist and album names from the latest FetchAlbumArtOrArtistImage call.
     * Callbacks and AlbumOrArtistBlurTask compare against it and skip the view update when it no
     * longer matches. Example: calls for "Artist"/"One" and then "Artist"/"Two" leave "ArtistTwo",
     * so late results for the first call are dropped. The field is static, so all views share one
     * value.
     */
    static String stateKey;

    /**
     * Returns the drawable's own bitmap, without copying, when it is a BitmapDrawable that holds
     * one. Otherwise it renders the drawable into a new ARGB_8888 bitmap of the drawable's
     * intrinsic size. The drawable must be non-null, since getIntrinsicWidth is called on it.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables with no intrinsic size, such as a ColorDrawable, which reports -1, take the
        // 1x1 branch.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas; otherwise draw would use whatever bounds the drawable
        // already had, leaving parts of the bitmap empty or clipped.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Produces a blurred, downsampled copy of the bitmap wrapped in a BitmapDrawable; the input
     * bitmap itself is not modified. It round-trips through JPEG so that BitmapFactory can apply
     * inSampleSize, then blurs with a RenderScript intrinsic. The work is synchronous and creates
     * its own RenderScript context, and the shown callers run it from doInBackground of the three
     * blur tasks.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        RenderScript rs = RenderScript.create(context);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory rounds sample sizes down to a power of two. So 4 gives a quarter of each
        // side (400x400 becomes 100x100), while 3 acts like 2 (400x400 becomes 200x200).
        options.inSampleSize = inSampleSize;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps compression loss small. JPEG has no alpha channel, so any transparency
        // in the source is lost before blurring.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] imageInByte = stream.toByteArray();
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageInByte), null, options);

        // The decoded bitmap uses the default ARGB_8888 config, which matches the U8_4 element the
        // blur script is created with.
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // The radius is in pixels of the downsampled image, so the visible blur grows with
        // inSampleSize; the intrinsic accepts values up to 25.
        script.setRadius(8f);

        script.setInput(input);
        script.forEach(output);

        // The blurred pixels overwrite the decoded copy, which becomes the bitmap of the returned
        // drawable.
        output.copyTo(bitmap);
        // Destroying the context frees its allocations and the script too.
        rs.destroy();

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Size codes used by the wrappers are 1 small, 3 medium and 4 large. FetchAlbumArt also treats
     * 2 like 3 when it picks a placeholder URI.
     */
    public static void FetchAlbumArtSmall(final String artistName, final String albumName, final Context mContext, final ImageView imageView) {
        FetchAlbumArt(artistName, albumName, mContext, imageView, 1);
    }

    public static void FetchAlbumArtMedium(final String artistName, final String albumName, final Context mContext, final ImageView imageView) {
        FetchAlbumArt(artistName, albumName, mContext, imageView, 3);
    }

    public static void FetchAlbumArtLarge(final String artistName, final String albumName, final Context mContext, final ImageView imageView) {
        FetchAlbumArt(artistName, albumName, mContext, imageView, 4);
    }

    /**
     * Shows album art for the given names in the view, choosing between the disk cache, a network
     * lookup and a bundled placeholder. imageSize is also the index into the album's image list,
     * so that list must have an entry at that position, and index 1 is read for the preview.
     * Nothing happens when mContext is null, and the view is cleared synchronously before any
     * asynchronous work starts.
     */
    public static void FetchAlbumArt(final String artistName, final String albumName, final Context mContext, final ImageView imageView, final int imageSize) {
        if (mContext != null) {
            // Disk-cache key, e.g. "Artist___Album4" for size 4. The network branch appends the
            // same pattern after '#' in its URIs, built from the returned album's names.
            String uri = artistName + "___" + albumName + imageSize;

            File f = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
            // Clearing first keeps an image from an earlier call from staying visible while this
            // one loads. If the album lookup fails, nothing replaces the cleared image.
            imageView.setImageDrawable(null);
            // One state object per call, shared by the full-size listener and the delayed preview
            // listener below; only the full-size listener sets it.
            final AlbumImageState imgState = new AlbumImageState();
            // A null file means there is no disk-cached copy under this key.
            if (f == null) {
                // Offline with no cached copy goes straight to the bundled placeholder in the else
                // branch.
                if (NetworkUtils.isInternetAvailable(mContext)) {
                    LastFmClient.getInstance(mContext).getAlbumInfo(new AlbumQuery(albumName, artistName), new AlbuminfoListener() {
                        @Override
                        public void albumInfoSucess(final Album album) {
                            if (album != null && album.getImage() != null) {

                                String uri;
                                // Placeholder URI by size: 1 small, 2 or 3 medium, anything else
                                // large. It is used unless a real image URL is found below.
                                if (imageSize == 1)
                                    uri = "https://covers.example/small_cover.jpg#" + album.getArtist() + "___" + album.getName() + imageSize;
                                else if (imageSize == 2 || imageSize == 3)
                                    uri = "https://covers.example/medium_cover.jpg#" + album.getArtist() + "___" + album.getName() + imageSize;
                                else
                                    uri = "https://covers.example/large_cover.jpg#" + album.getArtist() + "___" + album.getName() + imageSize;

                                // The returned image for this size replaces the placeholder only
                                // when its URL is non-empty and neither requested name is
                                // "<unknown>" in any letter case. So "<Unknown>" also keeps the
                                // placeholder.
                                if (!album.getImage().get(imageSize).getText().isEmpty()) {
                                    if (!albumName.toLowerCase().equals("<unknown>") && !artistName.toLowerCase().equals("<unknown>"))
                                        uri = album.getImage().get(imageSize).getText() + "#" + album.getArtist() + "___" + album.getName() + imageSize;
                                }
                                // Memory and disk caching are on and scaling is off, so the bitmap
                                // is kept at source size. A failed load shows the small cover
                                // drawable whatever imageSize is.
                                ImageLoader.getInstance().displayImage(
                                        uri
                                        , imageView,
                                        new DisplayImageOptions.Builder()
                                                .cacheInMemory(true)
                                                .cacheOnDisk(true)
                                                .imageScaleType(ImageScaleType.NONE)
                                                .showImageOnFail(R.drawable.small_cover)
                                                .build(),
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                // Setting loaded here stops the delayed preview
                                                // listener and AlbumArtBlurTask from overwriting the
                                                // full-size image if they finish later.
                                                imgState.loaded = true;
                                                if (mContext != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setImageBitmap(loadedImage);

                                                    // The fade-in runs only for size 4 and only when the
                                                    // user preference allows animations; the same check
                                                    // recurs in every branch.
                                                    if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                        imageView.startAnimation(myFadeInAnimation);
                                                    }
                                                }
                                            }
                                        }
                                );

                                // Size 1 gets no preview, since the preview is itself the index-1
                                // image.
                                if (imageSize > 1) {
                                    // The Handler binds to the looper of the thread running this
                                    // callback, so that thread needs one. The 100 ms delay lets
                                    // the full-size request start first.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // For an album with known names, this builds the same
                                            // URI string as a size-1 fetch of the same album.
                                            ImageLoader.getInstance().loadImage(
                                                    album.getImage().get(1).getText() + "#" + album.getArtist() + "___" + album.getName() + "1",

                                                    new SimpleImageLoadingListener() {
                                                        @Override
                                                        public void onLoadingComplete(final String imageUri, View view,
                                                                                      final Bitmap loadedImage) {

                                                            // The preview is blurred and shown only while the
                                                            // full-size image has not loaded. AlbumArtBlurTask
                                                            // checks the flag again before applying its result,
                                                            // since the full image may arrive during the blur.
                                                            if (mContext != null && !imgState.loaded) {
                                                                new AlbumArtBlurTask(mContext, imgState, imageView, imageSize).execute(

                                                                        loadedImage);
                                                            }
                                                        }
                                                    });

                                        }
                                    }, 100);
                                }
                            } else {

                                // Album info came back without images, so a bundled cover is used:
                                // small for 1, large for 4, medium for any other size.
                                if (imageSize == 1) {
                                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.small_cover);
                                    imageView.setImageBitmap(icon);
                                } else if (imageSize == 4) {
                                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_cover);
                                    imageView.setImageBitmap(icon);
                                } else {
                                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.medium_cover);
                                    imageView.setImageBitmap(icon);
                                }

                                if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                    imageView.startAnimation(myFadeInAnimation);
                                }

                            }
                        }

                        // A failed lookup leaves the view cleared, with no placeholder.
                        @Override
                        public void albumInfoFailed() {

                        }
                    });
                } else {

                    // Offline uses the same size-based placeholder choice as the no-image case.
                    if (imageSize == 1) {
                        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.small_cover);
                        imageView.setImageBitmap(icon);
                    } else if (imageSize == 4) {
                        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_cover);
                        imageView.setImageBitmap(icon);
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.medium_cover);
                        imageView.setImageBitmap(icon);
                    }
                    if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                        imageView.startAnimation(myFadeInAnimation);
                    }
                }
            } else {
                // A cached copy exists, so the URI is '#' followed by the cache key, e.g.
                // "#Artist___Album4". Only memory caching is enabled, and the view is reset before
                // loading.
                ImageLoader.getInstance().displayImage(
                        "#" + uri
                        , imageView,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .showImageOnFail(R.drawable.small_cover)
                                .resetViewBeforeLoading(true)
                                .build(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                imgState.loaded = true;
                                if (mContext != null) {

                                    // In this branch the fade starts before the bitmap is set,
                                    // unlike the network listener.
                                    if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                        imageView.startAnimation(myFadeInAnimation);
                                    }
                                    imageView.setImageBitmap(loadedImage);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Same 1/3/4 size codes as the album wrappers, with blurring off by default.
     */
    public static void FetchArtistImageSmall(final String artistName, final Context mContext, final ImageView imageView) {
        FetchArtistImage(artistName, mContext, imageView, 1);
    }

    public static void FetchArtistImageMedium(final String artistName, final Context mContext, final ImageView imageView) {
        FetchArtistImage(artistName, mContext, imageView, 3);
    }

    public static void FetchArtistImageLarge(final String artistName, final Context mContext, final ImageView imageView) {
        FetchArtistImage(artistName, mContext, imageView, 4);
    }

    public static void FetchArtistImage(final String artistName, final Context mContext, final ImageView imageView, final int imageSize) {
        FetchArtistImage(artistName, mContext, imageView, imageSize, false);
    }

    /**
     * Shows an artist image in the view, optionally blurred through ArtistImageBlurTask. The flow
     * mirrors FetchAlbumArt: disk cache, then an artist lookup with a delayed index-1 preview,
     * then a bundled placeholder. The unblurred path sets bitmaps directly. blurred is unboxed in
     * conditions, so it must be non-null.
     */
    public static void FetchArtistImage(final String artistName, final Context mContext, final ImageView imageView, final int imageSize, final Boolean blurred) {
        if (mContext != null) {
            // Cache key without an album, e.g. "Artist___3" for size 3.
            String uri = artistName + "___" + imageSize;
            File f = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
            imageView.setImageDrawable(null);
            final ArtistImageState imgState = new ArtistImageState();
            if (f == null) {
                if (NetworkUtils.isInternetAvailable(mContext)) {
                    LastFmClient.getInstance(mContext).getArtistInfo(new ArtistQuery(artistName), new ArtistInfoListener() {

                        @Override
                        public void artistInfoSuccess(final Artist artist) {
                            if (artist != null && artist.getImage() != null) {
                                String uri;
                                // The real URL is used only when it is non-empty and the returned
                                // artist's name, not the requested one, is not "<unknown>" in any
                                // case. Otherwise a placeholder URI is built by size.
                                if (!artist.getImage().get(imageSize).getText().isEmpty() && !artist.getName().toLowerCase().equals("<unknown>")) {

                                    uri = artist.getImage().get(imageSize).getText() + "#" + artist.getName() + "___" + imageSize;
                                } else {
                                    if (imageSize == 1)
                                        uri = "https://covers.example/small_cover.jpg#" + artist.getName() + "___" + imageSize;
                                    else if (imageSize == 2 || imageSize == 3)
                                        uri = "https://covers.example/medium_cover.jpg#" + artist.getName() + "___" + imageSize;
                                    else
                                        uri = "https://covers.example/large_cover.jpg#" + artist.getName() + "___" + imageSize;
                                }


                                // resetViewBeforeLoading is set here, unlike FetchAlbumArt's
                                // network path, so the view is reset again before this load.
                                ImageLoader.getInstance().displayImage(
                                       
                                        uri
                                        ,
                                        imageView,
                                        new DisplayImageOptions.Builder()
                                                .cacheInMemory(true)
                                                .cacheOnDisk(true)
                                                .imageScaleType(ImageScaleType.NONE)
                                                .showImageOnFail(R.drawable.small_cover)
                                                .resetViewBeforeLoading(true)
                                                .build(),
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                // loaded is set before the blur task starts, so
                                                // ArtistImageBlurTask relies on blurred, which is
                                                // true here, to apply its result.
                                                imgState.loaded = true;
                                                if (mContext != null) {
                                                    if (blurred)
                                                        new ArtistImageBlurTask(blurred, mContext, imgState, imageView, imageSize).execute(
                                                                loadedImage);
                                                    else {
                                                        imageView.setImageBitmap(loadedImage);
                                                        if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                            Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                            imageView.startAnimation(myFadeInAnimation);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                );
                                // The index-1 image is previewed after 100 ms and skipped once the
                                // full-size image has loaded; size 1 has no preview.
                                if (imageSize > 1) {

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The preview URI ends in "___1", the same string a
                                            // size-1 fetch of this artist builds when it uses the
                                            // real URL.
                                            ImageLoader.getInstance().loadImage(
                                                    artist.getImage().get(1).getText() + "#" + artist.getName() + "___1",

                                                    new SimpleImageLoadingListener() {
                                                        @Override
                                                        public void onLoadingComplete(final String imageUri, View view,
                                                                                      final Bitmap loadedImage) {
                                                            if (mContext != null && !imgState.loaded) {
                                                             
                                                                if (blurred)
                                                                    new ArtistImageBlurTask(blurred, mContext, imgState, imageView, imageSize).execute(
                                                                            loadedImage);
                                                                else {
                                                                    imageView.setImageBitmap(loadedImage);
                                                                    if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                                        imageView.startAnimation(myFadeInAnimation);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });

                                        }
                                    }, 100);
                                }
                            } else {
                                // The response has no images, so a bundled cover is picked by size
                                // and then blurred or shown as is.
                                Bitmap icon;
                                if (imageSize == 1)
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.small_cover);
                                else if (imageSize == 4)
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_cover);
                                else
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.medium_cover);

                                if (blurred)
                                    new ArtistImageBlurTask(blurred, mContext, imgState, imageView, imageSize).execute(
                                            icon);
                                else {
                                    imageView.setImageBitmap(icon);
                                    if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                        imageView.startAnimation(myFadeInAnimation);
                                    }
                                }
                            }
                        }

                        // A failed lookup leaves the view cleared.
                        @Override
                        public void artistInfoFailed() {

                        }
                    });
                } else {
                    // Offline without a cached copy follows the same size-based placeholder path
                    // as above.
                    Bitmap icon;
                    if (imageSize == 1)
                        icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.small_cover);
                    else if (imageSize == 4)
                        icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_cover);
                    else
                        icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.medium_cover);

                    if (blurred)
                        new ArtistImageBlurTask(blurred, mContext, imgState, imageView, imageSize).execute(
                                icon);
                    else {
                        imageView.setImageBitmap(icon);
                        if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                            Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                            imageView.startAnimation(myFadeInAnimation);
                        }
                    }
                }

            } else {
                // Cached and blurred: the file is decoded directly rather than through
                // ImageLoader. If the file no longer exists nothing is shown, and the view stays
                // cleared.
                if (blurred) {
                    if (f.exists()) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getPath(), options);
                        new ArtistImageBlurTask(blurred, mContext, imgState, imageView, imageSize).execute(
                                myBitmap);
                    }

                } else {

                    // Unblurred cached path: the URI is "#" plus the cache key, e.g.
                    // "#Artist___3".
                    ImageLoader.getInstance().displayImage(
                            "#" + uri
                            ,
                            imageView,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnFail(R.drawable.small_cover)
                                    .resetViewBeforeLoading(true)
                                    .build(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    imgState.loaded = true;
                                    if (mContext != null) {
                                        if (blurred)
                                            new ArtistImageBlurTask(blurred, mContext, imgState, imageView, imageSize).execute(
                                                    loadedImage);
                                        else {
                                            if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                imageView.startAnimation(myFadeInAnimation);
                                            }

                                            imageView.setImageBitmap(loadedImage);
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Defaults blurred to false.
     */
    public static void FetchAlbumArtOrArtistImage(final String artistName, final String albumName, final Context mContext, final ImageView imageView, final int imageSize) {
        FetchAlbumArtOrArtistImage(artistName, albumName, mContext, imageView, imageSize, false);
    }

    /**
     * Shows album art if the album lookup has it, otherwise the artist image, with optional
     * blurring through AlbumOrArtistBlurTask. Updates made here and by AlbumOrArtistBlurTask apply
     * only while stateKey still matches this call's names; the FetchArtistImage fallback is the
     * exception. Unlike the other fetches, the view is not cleared up front, so the previous image
     * stays until a new one is applied.
     */
    public static void FetchAlbumArtOrArtistImage(final String artistName, final String albumName, final Context mContext, final ImageView imageView, final int imageSize, final Boolean blurred) {
        if (mContext != null) {

            // Base key without the size, e.g. "Artist___Album". The size is appended for the cache
            // lookup and for the cached URI.
            String uri = artistName + "___" + albumName;
            File f = DiskCacheUtils.findInCache(uri + imageSize, ImageLoader.getInstance().getDiskCache());
            final AlbumOrArtistImageState imgState = new AlbumOrArtistImageState();


            // Written before any asynchronous work, so this call's later callbacks can tell
            // whether a newer call has replaced it.
            stateKey = artistName+albumName;
            if (f == null) {
                if (NetworkUtils.isInternetAvailable(mContext)) {

                    LastFmClient.getInstance(mContext).getAlbumInfo(new AlbumQuery(albumName, artistName), new AlbuminfoListener() {
                        @Override
                        public void albumInfoSucess(final Album album) {
                            if (album != null && album.getImage() != null) {

                                // No album art available: fall back to the artist image
                                if (album.getImage().get(imageSize).getText().isEmpty() && !albumName.toLowerCase().equals("<unknown>") && !artistName.toLowerCase().equals("<unknown>")) {

                                    // Runs only when both names are known; an unknown name takes
                                    // the else branch and a placeholder URI instead. The
                                    // artist-only fetch clears the view and does not consult
                                    // stateKey.
                                    FetchArtistImage(artistName, mContext, imageView, imageSize, blurred);
                                } else {
                                    // Reaching here with both names known means the URL for this
                                    // size is non-empty. If either name is "<unknown>" in any
                                    // case, a placeholder URI chosen by size replaces it, with 2
                                    // and 3 sharing medium.
                                    String uri = album.getImage().get(imageSize).getText() + "#" + album.getArtist() + "___" + album.getName() + imageSize;
                                    if (albumName.toLowerCase().equals("<unknown>") || artistName.toLowerCase().equals("<unknown>")) {
                                        if (imageSize == 1)
                                            uri = "https://covers.example/small_cover.jpg#" + album.getArtist() + "___" + album.getName() + imageSize;
                                        else if (imageSize == 2 || imageSize == 3)
                                            uri = "https://covers.example/medium_cover.jpg#" + album.getArtist() + "___" + album.getName() + imageSize;
                                        else
                                            uri = "https://covers.example/large_cover.jpg#" + album.getArtist() + "___" + album.getName() + imageSize;
                                    }


                                    // Adds a 200 ms FadeInBitmapDisplayer on top of the caching
                                    // and scaling options the other fetches use.
                                    ImageLoader.getInstance().displayImage(
                                           
                                            uri
                                            ,
                                            imageView,
                                            new DisplayImageOptions.Builder()
                                                    .cacheInMemory(true)
                                                    .displayer(new FadeInBitmapDisplayer(200))
                                                    .cacheOnDisk(true)
                                                    .imageScaleType(ImageScaleType.NONE)
                                                    .showImageOnFail(R.drawable.small_cover)
                                                    .build(),
                                            new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    // Marks the full-size image as loaded, which stops
                                                    // the delayed preview below from applying a later
                                                    // result.
                                                    imgState.loaded = true;
                                                    if (mContext != null) {
                                                        if (blurred)
                                                            new AlbumOrArtistBlurTask(blurred, mContext, imgState, artistName, albumName, imageView, imageSize).execute(
                                                                    loadedImage);
                                                        else {
                                                            // Skips the update when a newer call has changed
                                                            // stateKey, e.g. from "ArtistAlbum" to
                                                            // "ArtistOther", so an outdated image does not
                                                            // replace the newer call's image.
                                                            if(stateKey.equals(artistName+albumName)) {
                                                                imageView.setImageBitmap(loadedImage);
                                                                if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                                    imageView.startAnimation(myFadeInAnimation);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                    // Delayed index-1 preview as in the other fetches, gated on
                                    // the loaded flag and, for unblurred display, on stateKey.
                                    if (imageSize > 1) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                ImageLoader.getInstance().loadImage(
                                                        album.getImage().get(1).getText() + "#" + album.getArtist() + "___" + album.getName() + "1",

                                                        new SimpleImageLoadingListener() {
                                                            @Override
                                                            public void onLoadingComplete(final String imageUri, View view,
                                                                                          final Bitmap loadedImage) {


                                                                if (mContext != null && !imgState.loaded) {
                                                                    if (blurred)
                                                                        new AlbumOrArtistBlurTask(blurred, mContext, imgState, artistName, albumName, imageView, imageSize).execute(
                                                                                loadedImage);
                                                                    else {
                                                                        if(stateKey.equals(artistName+albumName)) {
                                                                            imageView.setImageBitmap(loadedImage);
                                                                            if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                                                Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                                                imageView.startAnimation(myFadeInAnimation);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        }, 100);
                                    }
                                }
                            } else {

                                // The response has no images, so a bundled cover is chosen by size
                                // and then blurred or shown, subject to stateKey.
                                Bitmap icon;
                                if (imageSize == 1)
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.small_cover);
                                else if (imageSize == 4)
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_cover);
                                else
                                    icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.medium_cover);
                                if (blurred)
                                    new AlbumOrArtistBlurTask(blurred, mContext, imgState, artistName, albumName, imageView, imageSize).execute(
                                            icon);
                                else {
                                    if(stateKey.equals(artistName+albumName)) {
                                        imageView.setImageBitmap(icon);
                                        if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                            Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                            imageView.startAnimation(myFadeInAnimation);
                                        }
                                    }
                                }
                            }
                        }

                        // On failure nothing changes, so the view keeps whatever it showed before
                        // this call.
                        @Override
                        public void albumInfoFailed() {

                        }
                    });
                } else {
                    // Offline without a cached copy gets the same placeholder handling as the
                    // no-image case.
                    Bitmap icon;
                    if (imageSize == 1)
                        icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.small_cover);
                    else if (imageSize == 4)
                        icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_cover);
                    else
                        icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.medium_cover);
                    if (blurred)
                        new AlbumOrArtistBlurTask(blurred, mContext, imgState, artistName, albumName, imageView, imageSize).execute(
                                icon);
                    else {
                        if(stateKey.equals(artistName+albumName)) {
                            imageView.setImageBitmap(icon);
                            if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                imageView.startAnimation(myFadeInAnimation);
                            }
                        }
                    }
                }

            } else {
                // Cached and blurred: the cached file is decoded and blurred. The fade-in starts
                // now, on the view's current content, rather than when the blurred result arrives.
                if (blurred) {
                    if (f.exists()) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap myBitmap = BitmapFactory.decodeFile(f.getPath(), options);
                        new AlbumOrArtistBlurTask(blurred, mContext, imgState, artistName, albumName, imageView, imageSize).execute(
                                myBitmap);
                        if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                            Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                            imageView.startAnimation(myFadeInAnimation);
                        }
                    }

                } else {
                    // The URI "#" + uri + imageSize, e.g. "#Artist___Album4", is the cache-lookup
                    // key with a '#' prefix.
                    ImageLoader.getInstance().displayImage(
                            "#" + uri + imageSize
                            ,
                            imageView,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnFail(R.drawable.small_cover)
                                    .resetViewBeforeLoading(true)
                                    .build(),
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    imgState.loaded = true;
                                    if (mContext != null) {
                                        if (blurred)
                                            new AlbumOrArtistBlurTask(blurred, mContext, imgState, artistName, albumName, imageView, imageSize).execute(
                                                    loadedImage);
                                        else {
                                            // Same stateKey gate as the network path; here the
                                            // fade starts before the bitmap is set.
                                            if(stateKey.equals(artistName+albumName)) {
                                                if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                                                    imageView.startAnimation(myFadeInAnimation);
                                                }
                                                imageView.setImageBitmap(loadedImage);
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }
        }
    }
}
