/*
 * Carries the demo device's address, name and vendor across a Parcel. writeToParcel and the
 * private Parcel constructor must keep the same order: address bytes, then name, then vendor. The
 * address travels as raw bytes, four for IPv4 or sixteen for IPv6, and is rebuilt with
 * InetAddress.getByAddress.
 */
package com.teltetix.iezvu.demo;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Name, vendor and address of the demo device. A null address is written as a null byte array and
 * read back as null.
 */
public class DemoInfo implements Parcelable {
    private InetAddress ipAddress;
    private String name;
    private String vendor;

    public static final Parcelable.Creator<DemoInfo> CREATOR = new Parcelable.Creator<DemoInfo>() {
        public DemoInfo createFromParcel(Parcel in) {
            return new DemoInfo(in);
        }

        public DemoInfo[] newArray(int size) {
            return new DemoInfo[size];
        }
    };

    public DemoInfo() {
    }

    private DemoInfo(Parcel in) {
        byte[] address = in.createByteArray();
        if (address != null) {
            try {
                // getByAddress throws for an array of illegal length; the address then becomes
                // null, while name and vendor are still read, keeping the parcel position in step.
                ipAddress = InetAddress.getByAddress(address);
            } catch (UnknownHostException e) {
                ipAddress = null;
            }
        }
        name = in.readString();
        vendor = in.readString();
    }

    public int getContentFlags() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public int describeContents() {
        return getContentFlags();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ipAddress != null ? ipAddress.getAddress() : null);
        dest.writeString(name);
        dest.writeString(vendor);
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
