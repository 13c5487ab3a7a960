package com.cyretro.synchrotone;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SynchrotoneApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Images are cached under the key after '#' ("Artist___Album3"), the name that
        // DiskCacheUtils.findInCache(key) looks up; a URI with no '#' is its own key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheFileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        return imageUri.substring(imageUri.lastIndexOf('#') + 1);
                    }
                })
                .build();
        ImageLoader.getInstance().init(config);
    }
}
