/*
 * A device handler for the air-disk service that opens a URL built from the currently connected
 * device. In its constructor it registers itself as its own started handler, start-failed handler
 * and URL provider. Its fixed capability flags enable split screen, display, HTTP streaming and
 * device info, and disable remote control, file browsing and media playback.
 */
package com.teltetix.iezvu.devicehandler;

import android.content.Context;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.devicehandler.StartFailedHandler;
import com.teltetix.iezvu.devicehandler.StartedHandler;
import com.teltetix.iezvu.devicehandler.UrlProvider;
import com.teltetix.iezvu.helper.UrlHelper;
import com.teltetix.iezvu.service.ServiceBitmask;

/**
 * 將device轉換成airdisk
 */
public class AirDiskDeviceHandler extends UrlDeviceHandler implements UrlProvider, StartedHandler, StartFailedHandler  {
    /**
     * The class's toString form, which begins with "class ", serves as this handler's tag.
     */
    private static final String TAG = AirDiskDeviceHandler.class.toString();

	public AirDiskDeviceHandler() {
		setStartedHandler(this);
		setStartFailedHandler(this);
		setUrlForLaunchData(this);
	}

	@Override
	protected String getServiceType() {
		return ServiceBitmask.ServiceType.SERVICE_AIR_DISK.getName();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public String getUrl(Context context, DeviceInfo deviceInfo, String launchData) {
		return UrlHelper.getAirDiskUrl(EzCastManager.getInstance().getConnectedDevice());
	}

	@Override
	public boolean supportsSplitScreen() {
		return true;
	}

	@Override
	public boolean supportsRemoteControl() {
		return false;
	}

	@Override
	public boolean supportsDisplay() {
		return true;
	}

	@Override
	public boolean supportsHttpStreaming() {
		return true;
	}

	@Override
	public boolean supportsFileBrowsing() {
		return false;
	}

	@Override
	public boolean supportsMediaPlayback() {
		return false;
	}

	@Override
	public boolean supportsDeviceInfo() {
		return true;
	}

	@Override
	public String getName() {
		return "airdisk";
	}
}
