// Stand-in for the device SDK: the common part of the devices found on a network (name, address, parameters).
package com.teltetix.androidkit.ezcast.imp;

import android.os.Parcel;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NetworkDeviceInfo extends DeviceInfo {
    private final String name;
    private final InetAddress address;
    private final Map<String, String> parameters;

    protected NetworkDeviceInfo(String name, InetAddress address, Map<String, String> parameters) {
        this.name = name;
        this.address = address;
        this.parameters = parameters != null ? new HashMap<String, String>(parameters) : new HashMap<String, String>();
    }

    @Override
    public InetAddress getIpAddress() {
        return address;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVendor() {
        return parameters.get("vendor");
    }

    @Override
    public String getParameter(String key) {
        return parameters.get(key);
    }

    @Override
    public boolean supportsHttpStreaming() {
        return true;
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
    public boolean supportMediaFileExtension(String fileExtension) {
        return true;
    }

    @Override
    public boolean supportH264Streaming() {
        return false;
    }

    @Override
    protected AudioApi createAudioApi(AudioApiBuilder builder) {
        return null;
    }

    @Override
    protected MessageApi createMessageApi(MessageApiBuilder builder) {
        return new DeviceMessageApi();
    }

    /** The device's side of the Message API: keeps every message it was sent and takes them all. */
    public static class DeviceMessageApi implements MessageApi {
        private final List<String> messages = new ArrayList<String>();

        @Override
        public synchronized boolean sendMessage(String message) {
            messages.add(message);
            return true;
        }

        public synchronized List<String> getMessages() {
            return new ArrayList<String>(messages);
        }
    }

    @Override
    protected AuthorizationApi createAuthorizationApi(AuthorizationApiBuilder builder) {
        return null;
    }

    @Override
    protected DisplayApi createDisplayApi(DisplayApiBuilder builder) {
        return null;
    }

    @Override
    protected MediaPlayerApi createMediaPlayerApi(MediaPlayerApiBuilder builder) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByteArray(address != null ? address.getAddress() : null);
        dest.writeInt(parameters.size());
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
