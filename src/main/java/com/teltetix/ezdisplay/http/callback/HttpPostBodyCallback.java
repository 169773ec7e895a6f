package com.teltetix.ezdisplay.http.callback;

import android.util.Log;

import com.d.a.c.a.g;
import com.d.a.c.d.d;
import com.d.a.c.q;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Iterator;

public class HttpPostBodyCallback extends HttpCachedCallback {

    public HttpPostBodyCallback(File appCacheDir) {
        super(appCacheDir);
    }

    @Override
    public void a(com.d.a.c.d.b_2 request, d response) {
        try {
            response.c().b("Access-Control-Allow-Origin", "*");
            String body = null;

            q params = request.c();
            if (params == null || params.a("url") == null)
                return;

            //JSON body: pass on its string form
            if (request.g() != null && request.g().a() != null
                    && request.g().a().contains("application/json")) {
                if (((com.d.a.c.a.b_2)request.g()).e() != null) {
                    body = ((com.d.a.c.a.b_2) request.g()).e().toString();
                }
            } else if (request.g() != null && request.g().a() != null
                    && request.g().a().contains("form-urlencoded")) { //form body: rebuild as key=value pairs
                Iterator<String> iter = ((g) request.g()).e().keySet()
                        .iterator();
                q kvpairs = ((g) request.g()).e();
                StringBuilder bodyDump = new StringBuilder();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = kvpairs.a(key);
                    if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                        bodyDump.append(key);
                        bodyDump.append("=");
                        bodyDump.append(value);
                        bodyDump.append("&");
                    }
                }

                if (bodyDump.length() > 0) {
                    body = bodyDump.substring(0, bodyDump.length() - 1);
                }
            }

            String result = getOrFetch(request.n(), params.a("url"), body,
                    request.g().a(), params.a("am_cached_expired"), params.a("am_properties"));

            if (result != null) {
                Date now = new Date();
                Log.d("HttpPostCallback", "Date:" + now + " time: " + now.getTime());
                response.a("text/plain");
                response.a("text/plain", result);
            } else {
                response.a(HttpURLConnection.HTTP_BAD_REQUEST);
                response.a();
            }
        } catch (Exception e) {
            Log.e("HttpPostCallback", "Failed to process request with error: " + e.getMessage());
            response.a(HttpURLConnection.HTTP_PAYMENT_REQUIRED);
            response.a();
        }
    };

};
