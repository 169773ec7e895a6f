/*
 * Starts the video-selection screen for a device that offers the video service. start builds an
 * intent carrying a stand-by image and the device info, then opens VideoSelectActivity for a
 * result, and startWithDefaults just calls it with request code 0.
 */
package com.teltetix.iezvu.devicehandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.ezdisplay.activity.ActivityHelper;
import com.teltetix.iezvu.devicehandler.DefaultStarter;
import com.teltetix.iezvu.devicehandler.DeviceHandler;
import com.teltetix.iezvu.service.ServiceBitmask;
import com.teltetix.iezvu.video.VideoSelectActivity;
import com.optoma.hdcastpro.R;

/**
 * 控制device是否播放影片
 *
 */
public class VideoDeviceHandler extends DeviceHandler implements DefaultStarter {
    private static final String TAG = VideoDeviceHandler.class.toString();

    @Override
	protected  String getServiceType() {
		return ServiceBitmask.ServiceType.SERVICE_VIDEO.getName();
	}

	@Override
	public void startWithDefaults(Activity activity, DeviceInfo deviceInfo,
			Bundle defaultStore, String launchData) {
		start(activity, 0, deviceInfo, defaultStore, launchData);
	}
	
	/**
	 * Reads the image resource from the parent activity's intent extras, defaulting to
	 * R.raw.ezcast_startstreaming.
	 */
	private int getAdverImageResId(Activity parent) {
		return ActivityHelper.getImageResId(parent.getIntent().getExtras(), R.raw.ezcast_startstreaming);
	}
	 /**
     * start with a passed in device info and the activity result code request
     * @param activity parent activity
     * @param deviceInfo the information of the device you are going to control
     */
	@Override
	public void start (Activity activity, int requestCode, DeviceInfo deviceInfo, Bundle defaultStore, String launchData) {
		// The image id is attached under the "adverImage" key and the stand-by image key so the
		// next screen can show it.
		int drawableId = getAdverImageResId(activity);
		Intent intent = ActivityHelper.createImageIntent(activity, drawableId, "adverImage", "com.teltetix.remote.WifiDisplayFragment.standByImageResID");
		ActivityHelper.putDeviceInfo(intent, deviceInfo, activity);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setClass(activity, VideoSelectActivity.class);
        // The device info travels both through ActivityHelper and under this explicit key.
        intent.putExtra("com.teltetix.BaseEZCastActivity.device_info", deviceInfo);
        // The requestCode argument is not used; the result is always requested with code 57748.
        activity.startActivityForResult(intent, 57748);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
