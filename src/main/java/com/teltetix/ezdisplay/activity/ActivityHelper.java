package com.teltetix.ezdisplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltetix.androidkit.ezcast.DeviceInfo;

import java.io.InputStream;

/**
 * Extras shared by the screens: the starting/standby image and the device.
 */
public class ActivityHelper {
    public static final String KEY_STARTING_IMAGE = "starting_image_res_id";
    public static final String KEY_DEVICE_INFO = "com.teltetix.BaseEZCastActivity.device_info";

    /** The image res id under "starting_image_res_id", or defaultResId when absent or the bundle is null. */
    public static int resolveStartingImage(Bundle bundle, int defaultResId) {
        if (bundle == null) {
            return defaultResId;
        }
        return bundle.getInt(KEY_STARTING_IMAGE, defaultResId);
    }

    /** Same lookup as resolveStartingImage. */
    public static int getImageResId(Bundle bundle, int defaultResId) {
        return resolveStartingImage(bundle, defaultResId);
    }

    /** Opens the raw image resource; the keys name where the image id travels and are not needed here. */
    public static InputStream openImageStream(Context context, int resId, String imageKey, String standbyKey) {
        return context.getResources().openRawResource(resId);
    }

    /** An intent carrying the image res id under both keys. */
    public static Intent createImageIntent(Activity activity, int resId, String imageKey, String standbyKey) {
        Intent intent = new Intent();
        intent.putExtra(imageKey, resId);
        intent.putExtra(standbyKey, resId);
        return intent;
    }

    public static void putDeviceInfo(Intent intent, DeviceInfo deviceInfo, Activity activity) {
        intent.putExtra(KEY_DEVICE_INFO, deviceInfo);
    }
}
