/*
 * Describes a device that plays on the phone itself, with its name, vendor and address held in a
 * DemoInfo. Parcelling delegates entirely to that DemoInfo, and the CREATOR rebuilds an instance
 * from it. Only the display and media-player APIs are provided, backed by DemoDisplayApi and
 * DemoMediaPlayer; the audio, message and authorization factories return null.
 */
package com.teltetix.iezvu.demo;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltetix.androidkit.ezcast.AudioApi;
import com.teltetix.androidkit.ezcast.AudioApiBuilder;
import com.teltetix.androidkit.ezcast.AuthorizationApi;
import com.teltetix.androidkit.ezcast.AuthorizationApiBuilder;
import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.DisplayApi;
import com.teltetix.androidkit.ezcast.DisplayApiBuilder;
import com.teltetix.androidkit.ezcast.MediaPlayerApi;
import com.teltetix.androidkit.ezcast.MediaPlayerApiBuilder;
import com.teltetix.androidkit.ezcast.MessageApi;
import com.teltetix.androidkit.ezcast.MessageApiBuilder;

import java.net.InetAddress;

public class DemoDeviceInfo extends DeviceInfo {
	private DemoInfo info;
	/**
	 * Not written to the parcel, so an instance recreated through CREATOR starts with HTTP
	 * streaming enabled again.
	 */
	private boolean httpStreamingEnabled = true;
	public static final Parcelable.Creator<DemoDeviceInfo> CREATOR = new Parcelable.Creator<DemoDeviceInfo>() {
		public DemoDeviceInfo createFromParcel(Parcel in) {
			return new DemoDeviceInfo(in);
		}

		public DemoDeviceInfo[] newArray(int size) {
			return new DemoDeviceInfo[size];
		}
	};

	/**
	 * Reads exactly what writeToParcel wrote, since both go through DemoInfo.
	 */
	public DemoDeviceInfo(Parcel source) {
		super();
		info = DemoInfo.CREATOR.createFromParcel(source);
	}

	@Override
	public int describeContents() {
		// Delegates to DemoInfo, so the flags depend on what that object holds.
		return info.getContentFlags();
	}

    public void setHttpStreamingEnabled(boolean enabled) {
        httpStreamingEnabled = enabled;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		info.writeToParcel(dest, flags);
	}

	@Override
	public InetAddress getIpAddress() {
		return info.getIpAddress();
	}

	@Override
	public boolean supportsHttpStreaming() {
		return httpStreamingEnabled;
	}

	@Override
	public boolean supportsSplitScreen() {
		return false;
	}

	@Override
	public boolean supportsRemoteControl() {
		return true;
	}

	@Override
	public boolean supportsDisplay() {
		return true;
	}

    @Override
    public String getVendor() {
        return info.getVendor();
    }

	@Override
	public String getName() {
		return info.getName();
	}

	@Override
	public String getParameter(String name) {
		// Matching ignores case; the reply is the hexadecimal text of a fixed constant, and every
		// other name gets null.
		if (name.equalsIgnoreCase("ezcast.service.android")) {
			return Long.toHexString(1291471L);
		}
		return null;
	}

	@Override
	protected AudioApi createAudioApi(
			AudioApiBuilder audioApiBuilder) {
		return null;
	}

	@Override
	protected MessageApi createMessageApi(
			MessageApiBuilder messageApiBuilder) {
		return null;
	}

	@Override
	protected AuthorizationApi createAuthorizationApi(
			AuthorizationApiBuilder authorizationApiBuilder) {
		return null;
	}

	@Override
		protected DisplayApi createDisplayApi(
			DisplayApiBuilder displayApiBuilder) {
		return new DemoDisplayApi(displayApiBuilder);
	}

	@Override
	protected MediaPlayerApi createMediaPlayerApi(MediaPlayerApiBuilder mediaPlayerApiBuilder) {
		return new DemoMediaPlayer(mediaPlayerApiBuilder);
	}

	@Override
	public boolean supportMediaFileExtension(String fileExtension) {
		return false;
	}

	@Override
	public boolean supportH264Streaming() {
		return false;
	}

	/**
	 * The demo device has no IP address, so getIpAddress returns null for it.
	 */
	public static DemoDeviceInfo createDemoDevice() {
		DemoInfo info = new DemoInfo();
		info.setIpAddress(null);
		info.setName("On the Phone");
		info.setVendor("Demo");
		return new DemoDeviceInfo(info);
	}

	public DemoDeviceInfo(DemoInfo info) {
		this.info = info;
	}
}
