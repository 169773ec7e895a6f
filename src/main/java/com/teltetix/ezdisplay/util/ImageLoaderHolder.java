/*
 * Returns the Universal Image Loader singleton, configuring it on first use with in-memory
 * caching, RGB_565 bitmaps at two bytes per pixel, exact scaling, three loader threads and one
 * cached size per image. Later calls skip configuration because isInited is already true, so the
 * context passed then is not used.
 */
package com.teltetix.ezdisplay.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderHolder {
    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited() == false) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .build();

            imageLoader.init(configuration);
        }

        return imageLoader;
    }
}
