/*
 * Route handler that relays a request together with its body through the shared cache of
 * HttpCachedCallback. It requires a url query parameter. A JSON body is passed on as its string
 * form, and a form body is rebuilt as an encoded key=value string. Method, URL, body, content
 * type, am_cached_expired and am_properties then go to getOrFetch. A fetched body returns as
 * text/plain; a missing url or no result gives 400, and any exception 500.
 */
package com.teltetix.ezdisplay.http.callback;

import android.util.Log;

import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.Multimap;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;

public class HttpPostBodyCallback extends HttpCachedCallback {

    public HttpPostBodyCallback(File appCacheDir) {
        super(appCacheDir);
    }

    @Override
    public void onRequest(com.koushikdutta.async.http.server.AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        try {
            response.getHeaders().set("Access-Control-Allow-Origin", "*");
            String body = null;

            Multimap params = request.getQuery();
            if (params == null || params.getString("url") == null) {
                response.code(HttpURLConnection.HTTP_BAD_REQUEST);
                response.end();
                return;
            }

            //JSON body: pass on its string form
            if (request.getBody() != null && request.getBody().getContentType() != null
                    && request.getBody().getContentType().contains("application/json")) {
                // The body string becomes part of the cache key, so identical JSON bodies share
                // one cache entry.
                if (((com.koushikdutta.async.http.body.JSONObjectBody)request.getBody()).get() != null) {
                    body = ((com.koushikdutta.async.http.body.JSONObjectBody) request.getBody()).get().toString();
                }
            } else if (request.getBody() != null && request.getBody().getContentType() != null
                    && request.getBody().getContentType().contains("form-urlencoded")) { //form body: rebuild as key=value pairs
                // Pairs with an empty key or value are dropped, and each kept pair is URL-encoded
                // as UTF-8 and joined with '&'. For example, {a:"1 2", b:""} becomes "a=1+2".
                Iterator<String> iter = ((UrlEncodedFormBody) request.getBody()).get().keySet()
                        .iterator();
                Multimap kvpairs = ((UrlEncodedFormBody) request.getBody()).get();
                StringBuilder bodyDump = new StringBuilder();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = kvpairs.getString(key);
                    if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                        bodyDump.append(URLEncoder.encode(key, "UTF-8"));
                        bodyDump.append("=");
                        bodyDump.append(URLEncoder.encode(value, "UTF-8"));
                        bodyDump.append("&");
                    }
                }

                // Strips the trailing '&'. If no pair was kept, body stays null.
                if (bodyDump.length() > 0) {
                    body = bodyDump.substring(0, bodyDump.length() - 1);
                }
            }

            // For other content types the body stays null, so the key is only the method and URL.
            // The incoming body's content type is forwarded upstream.
            String result = getOrFetch(request.getMethod(), params.getString("url"), body,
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
