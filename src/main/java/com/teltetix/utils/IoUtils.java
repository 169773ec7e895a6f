package com.teltetix.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltetix.ezdisplay.http.request.HttpRequestHelper;
import com.teltetix.ezdisplay.http.request.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public class IoUtils {
    /** The file path of a file: or content: uri, else null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Logger.error("IoUtils", "getPath failed: " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** The lower-case text after the last dot of the last path segment, "" when none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    /** POSTs the JSON body to url on the caller's thread; failures are logged by the request helper. */
    public static void upload(String url, String body) {
        HttpResponse response = post(url, body, "application/json");
        Logger.debug("IoUtils", "upload to " + url + (response != null ? " answered" : " got no answer"));
    }

    /** POSTs the body on the caller's thread; the answer, or null on a failure or an empty answer. */
    public static HttpResponse post(String url, String body, String contentType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("method", "POST");
        params.put("body", body);
        params.put("contentType", contentType);
        return new HttpRequestHelper().execute(params);
    }
}
