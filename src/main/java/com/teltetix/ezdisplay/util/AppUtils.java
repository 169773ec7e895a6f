/*
 * Collects platform and app facts and describes discovered cast devices. toDeviceJson builds a
 * device record from getDeviceId, getDeviceType, getDeviceName and getDeviceChecksum, where the
 * checksum is an MD5 over the device id and the type comes from the concrete DeviceInfo subclass.
 * The methods read the default Locale, Build fields or package and resource data afresh on each
 * call.
 */
package com.teltetix.ezdisplay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.teltetix.device.pigeon.PigeonDeviceTypes;
import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.imp.airplay.AirPlayDeviceInfo;
import com.teltetix.androidkit.ezcast.imp.androidrx.AndroidRxInfo;
import com.teltetix.androidkit.ezcast.imp.ezdisplay.PigeonDeviceInfo;
import com.teltetix.androidkit.ezcast.imp.googlecast.GoogleCastDeviceInfo;
import com.optoma.hdcastpro.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {



    public static String getOsVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getOsName(){
        return "android";
    }

    public static String getAppVersion(Context context){
        String appVersion = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Null stays the result when the package lookup fails.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("AppUtils", "Failed to get app version");
        }

        return appVersion;
    }

    public static String getProtocolVersion(Context context){
        // Both values come from string resources, so they follow the app's resource configuration.
        return context.getResources().getString(R.string.protocol_version);
    }

    public static String getPreferredStorage(Context context){
        return context.getResources().getString(R.string.preferred_storage);
    }

    /**
     * Get AndroidManifest.xml package name.
     */
    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * Not implemented yet.
     */
    public static String getDeviceToken(){
        Log.e("AppUtils", "getDeviceToken Not implemented yet!");
        return null;
    }

    /**
     * Apply 2 letter code.
     */
    public static String getCountryCode(){
        if (Locale.getDefault().getCountry() != null) {
            // The two-letter region of the default locale.
            return Locale.getDefault().getCountry();
        } else {
            return "US";
        }
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceId(DeviceInfo deviceInfo) {
        if (deviceInfo == null)
            return null;

        // A null device yields null here, while getDeviceName yields "" in the same case.
        return deviceInfo.getParameter("deviceid");
    }

    public static String getDeviceName(DeviceInfo deviceInfo) {
        if (deviceInfo == null)
            return "";

        // The name getter is preferred; the "name" parameter is only a fallback.
        if (deviceInfo.getName() != null) {
            return deviceInfo.getName();
        } else {
            return deviceInfo.getParameter("name");
        }
    }

    public static String getDeviceChecksum(DeviceInfo deviceInfo) {
        String checksum = null;

        // An absent or empty id yields a null checksum and an error log.
        if (getDeviceId(deviceInfo) != null && getDeviceId(deviceInfo).length() > 0) {
            // The digest input is the id followed by a tab and "bind", e.g. id "abc" is hashed as
            // the UTF-8 bytes of "abc\tbind".
            String data = getDeviceId(deviceInfo) + "\tbind";
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(data.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (md != null) {
                byte[] btResult = md.digest();
                StringBuffer sb = new StringBuffer(); //Byte array to form Hex string
                for (int i = 0; i < btResult.length; i++) {
                    // Each byte is masked to 0..255 and written as two lowercase hex digits,
                    // padding one-digit values, e.g. 0x0A becomes "0a", so the 16-byte digest
                    // gives 32 characters.
                    if (Integer.toHexString(0xFF & btResult[i]).length() == 1) {
                        sb.append("0").append(Integer.toHexString(0xFF & btResult[i]));
                    } else {
                        sb.append(Integer.toHexString(0xFF & btResult[i]));
                    }
                }
                checksum = sb.toString();
            }

        } else {
            Log.e("AppUtils", "Get Checksum Error! Cannot get device id!!");
        }

        return checksum;
    }

    public static JSONObject toDeviceJson(DeviceInfo device) throws JSONException {
        JSONObject jsonDevice = new JSONObject();
        // A null device gives an empty JSON object rather than an error.
        if (device != null) {
            String deviceId = getDeviceId(device);
            String deviceChecksum = getDeviceChecksum(device);
            String deviceName = getDeviceName(device);
            String deviceType = getDeviceType(device);

            jsonDevice.put("id", deviceId);
            jsonDevice.put("type", deviceType);
            jsonDevice.put("name", deviceName);
            jsonDevice.put("checksum", deviceChecksum);
        }

        return jsonDevice;
    }

    public static String getDeviceType(DeviceInfo device) {
        // Checked in this order; any other subclass, or null, maps to "unknown".
        if (device instanceof PigeonDeviceInfo) {
            // Pigeon devices take their type string from PigeonDeviceTypes rather than a fixed
            // label.
            return PigeonDeviceTypes.getDeviceType((PigeonDeviceInfo)device);
        }else if (device instanceof AirPlayDeviceInfo) {
            return "airplay";
        } else if (device instanceof AndroidRxInfo) {
            return "ezscreen";
        } else if (device instanceof GoogleCastDeviceInfo) {
            return "chromecast";
        } else {
            return "unknown";
        }
    }
}
