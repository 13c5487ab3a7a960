/*
 * Blurs a bitmap in the background and shows it only if the request that started it is still the
 * latest one. The bitmap passed to execute is downsampled by 4 and blurred. On the UI thread the
 * result is applied only when two things hold: the loaded flag is clear or blurred is true, and
 * artistName+albumName still equals ImageUtils.stateKey, which each new request overwrites.
 */
package com.cyretro.synchrotone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyretro.synchrotone.R;

class AlbumOrArtistBlurTask extends AsyncTask<Bitmap, Void, Drawable> {

    final Context mContext;
    final AlbumOrArtistImageState imgState;
    final ImageView imageView;
    final int imageSize;
    final Boolean blurred;
    String key;
    final String artistName, albumName;

    AlbumOrArtistBlurTask(Boolean blurred, Context context, AlbumOrArtistImageState imgState,
                          String artistName, String albumName, ImageView imageView, int imageSize) {
        super();
        this.blurred = blurred;
        mContext = context;
        this.imgState = imgState;
        this.artistName = artistName;
        this.albumName = albumName;
        this.imageView = imageView;
        this.imageSize = imageSize;
    }


    @Override
    protected void onPreExecute() {


    }

    // can use UI thread here
    @Override
    protected void onPostExecute(Drawable result) {

        // Callers set loaded before starting a blurred task, so blurred is what lets that result
        // through.
        if (result != null && (!imgState.loaded || blurred)) {
            // Example: a task for "Artist"+"Album" whose view has since been requested for
            // "Artist"+"Other" sees stateKey "ArtistOther" and drops its result.
            if((artistName+albumName).equals(ImageUtils.stateKey)) {
                imageView.setImageDrawable(result);
                if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                    imageView.startAnimation(myFadeInAnimation);
                }
            }

        }

    }

    @Override
    protected Drawable doInBackground(Bitmap... loadedImage) {
        Drawable drawable = null;

        try {
            drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], mContext, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
