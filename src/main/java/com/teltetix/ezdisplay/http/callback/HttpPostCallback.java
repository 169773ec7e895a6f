/*
 * Relays a request without its body through HttpCachedCallback's cache. It requires a url query
 * parameter and calls getOrFetch with a null body, so the cache key is the method plus the URL.
 * The result returns as text/plain; a missing url or no result gives 400, and any exception 500.
 */
package com.teltetix.ezdisplay.http.callback;

import android.util.Log;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.Multimap;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;

public class HttpPostCallback extends HttpCachedCallback {

  public HttpPostCallback(File appCacheDir) {
    super(appCacheDir);
  }

  @Override
  public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
    try {
      response.getHeaders().set("Access-Control-Allow-Origin", "*");

      Multimap params = request.getQuery();
      if (params == null || params.getString("url") == null) {
        response.code(HttpURLConnection.HTTP_BAD_REQUEST);
        response.end();
        return;
      }

      // am_cached_expired gives the cache lifetime in seconds; for example, "60" keeps the
      // response for a minute, and "0" or an absent value stores nothing.
      String result = getOrFetch(request.getMethod(), params.getString("url"), null,
              request.getBody().getContentType(), params.getString("am_cached_expired"), params.getString("am_properties"));

      if (result != null) {
        Date now = new Date();
        Log.d("HttpPostCallback", "Date:" + now + " time: " + now.getTime());
        response.setContentType("text/plain");
        response.send("text/plain", result);
      } else {
        response.code(HttpURLConnection.HTTP_BAD_REQUEST);
        response.end();
      }
    } catch (Exception e) {
      Log.e("HttpPostCallback", "Failed to process request with error: " + e.getMessage());
      response.code(HttpURLConnection.HTTP_INTERNAL_ERROR);
      response.end();
    }
  };

};
