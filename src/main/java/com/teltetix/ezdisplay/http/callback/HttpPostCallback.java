package com.teltetix.ezdisplay.http.callback;

import android.util.Log;

import com.d.a.c.d.b_2;
import com.d.a.c.d.d;
import com.d.a.c.q;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;

public class HttpPostCallback extends HttpCachedCallback {

  public HttpPostCallback(File appCacheDir) {
    super(appCacheDir);
  }

  @Override
  public void a(b_2 request, d response) {
    try {
      response.c().b("Access-Control-Allow-Origin", "*");

      q params = request.c();
      if (params == null || params.a("url") == null)
        return;

      String result = getOrFetch(request.n(), params.a("url"), null,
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
