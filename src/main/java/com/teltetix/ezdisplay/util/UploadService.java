/*
 * Uploads a diagnostic JSON record, built from a caller's JSON message plus device and app fields,
 * to the upload URL from UrlHelper, but only for one fixed application id.
 */
package com.teltetix.ezdisplay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.teltetix.utils.IoUtils;
import com.teltetix.utils.Logger;
import com.teltetix.utils.NetworkUtils;
import com.teltetix.iezvu.helper.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService {

    public static void uploadInfo(final Context context, final String applicationId, final String msg) {
        // Any other id, including null, returns without building or sending anything.
        if (!"98811783".equals(applicationId)) {
            return;
        }
        try {
            JSONObject obj = buildPayload(context, msg);
            Logger.log("UploadService", "filled msg " + obj);
            IoUtils.upload(UrlHelper.getUploadUrl(context), obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private static JSONObject buildPayload(Context context, String msg) throws JSONException {
        // msg must be JSON object text; the fields put below replace any same-named keys it
        // already has.
        JSONObject obj = new JSONObject(msg);
        obj.put("os_type", "android");
        obj.put("os_version", Build.VERSION.RELEASE);
        obj.put("manufacturer", Build.MANUFACTURER);
        obj.put("model", Build.MODEL);
        obj.put("app_id", context.getPackageName());
        obj.put("app_version", AppUtils.getAppVersion(context));
        obj.put("app_mac_addr", NetworkUtils.getMacAddress(context));
        // usb_streaming is true for any connection type other than Wi-Fi.
        obj.put("usb_streaming", NetworkUtils.getConnectionType(context)!=ConnectivityManager.TYPE_WIFI);
        return obj;
    }
}
