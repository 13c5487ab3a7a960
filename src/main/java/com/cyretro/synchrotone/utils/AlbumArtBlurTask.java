/*
 * Blurs a bitmap off the UI thread and shows it in an image view, but only if the shared state
 * says the full image has not loaded yet. The caller passes the source bitmap to execute.
 * doInBackground downsamples and blurs it. onPostExecute then runs on the UI thread, sets the
 * drawable, and fades it in for size 4 when animations are enabled.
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

class AlbumArtBlurTask extends AsyncTask<Bitmap, Void, Drawable> {

    final Context mContext;
    final AlbumImageState imgState;
    final ImageView imageView;
    final int imageSize;

    AlbumArtBlurTask(Context context, AlbumImageState imgState, ImageView imageView, int imageSize) {
        super();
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

        if (result != null && !imgState.loaded) {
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
            // A sample size of 3 shrinks the bitmap before the radius-8 blur. Any failure is
            // printed and leaves the result null, which onPostExecute ignores.
            drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], mContext, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
