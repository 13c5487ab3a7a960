/*
 * Blurs an artist bitmap off the UI thread and puts the result into the given view. doInBackground
 * decodes the bitmap at a sample size of 3 and blurs it. onPostExecute shows the result when it is
 * non-null and either the loaded flag is clear or blurred is true, and fades it in for size 4 when
 * animations are enabled.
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

class ArtistImageBlurTask extends AsyncTask<Bitmap, Void, Drawable> {

    final Context mContext;
    final ArtistImageState imgState;
    final ImageView imageView;
    final int imageSize;
    final Boolean blurred;

    ArtistImageBlurTask(Boolean blurred, Context context, ArtistImageState imgState, ImageView imageView, int imageSize) {
        super();

        this.blurred = blurred;
        mContext = context;
        this.imgState = imgState;
        this.imageView = imageView;
        this.imageSize = imageSize;
    }

    @Override
    protected void onPreExecute() {


    }

    // can use UI thread here
    @Override
    protected void onPostExecute(Drawable result) {

        // FetchArtistImage sets loaded to true before starting this task from its full-size
        // listener, so blurred must be true there for the result to show.
        if (result != null && (!imgState.loaded || blurred)) {
            imageView.setImageDrawable(result);
            if (PreferencesUtility.getInstance(mContext).getUseAnimations() && imageSize == 4) {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_fade_in);
                imageView.startAnimation(myFadeInAnimation);
            }
        }

    }

    @Override
    protected Drawable doInBackground(Bitmap... loadedImage) {
        Drawable drawable = null;

        try {
            drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], mContext, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
