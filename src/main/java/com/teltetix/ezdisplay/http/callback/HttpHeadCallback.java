/*
 * Route handler that finds where a URL redirects without downloading it. onRequest reads url,
 * am_properties and am_redirect from the query. fetchHeaders sends a HEAD request and copies the
 * upstream headers onto the local response only when the status is 3xx. A Location header then
 * yields a 200 reply whose content type carries the Location as JSON after ";am_headers:". Without
 * a Location the reply is 400; an uncaught exception gives 500.
 */
package com.teltetix.ezdisplay.http.callback;

import android.util.Log;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.koushikdutta.async.http.Multimap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHeadCallback implements HttpServerRequestCallback {
    private final String tag = "HttpHeadCallback";

    public HttpHeadCallback() {
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        try {
            response.getHeaders().set("Access-Control-Allow-Origin", "*");
            // Exposing Location lets scripts in the page read that header from the cross-origin
            // reply.
            response.getHeaders().set("Access-Control-Expose-Headers", "Location");

            Multimap params = request.getQuery();
            fetchHeaders(params.getString("url"),
                    params.getString("am_properties"),
                    params.getString("am_redirect"), 
                    response);

            // Location is present only when fetchHeaders received a 3xx and copied its headers.
            if (response.getHeaders().get("Location") != null) {
                response.code(HttpURLConnection.HTTP_OK);

                String contentType = response.getHeaders().get("content-type");
                JSONObject headers = new JSONObject();
                headers.put("Location", response.getHeaders().get("Location"));
                contentType += ";am_headers:"+headers.toString();
                response.setContentType(contentType);
                response.end();

            } else {
                response.code(HttpURLConnection.HTTP_BAD_REQUEST);
                response.end();
            }
        } catch (Exception e) {
            Log.e(tag, "Exception: " + e);
            response.code(HttpURLConnection.HTTP_INTERNAL_ERROR);
            response.end();
        }
    };

    protected void fetchHeaders(final String url,
            String properties, String redirectValue, final AsyncHttpServerResponse response) {
        URL urlConnection;
        HttpURLConnection connection = null;

        try {
            urlConnection = new URL(url);
            connection = (HttpURLConnection) urlConnection.openConnection();
            // Redirects are followed unless am_redirect is given. Boolean parsing is true only for
            // "true" in any case, so any other value turns following off. A redirect that
            // HttpURLConnection follows returns the final status instead of a 3xx.
            Boolean redirect = true;
            if (redirectValue != null) {
                redirect = new Boolean(redirectValue);
            }

            if (redirect == false)
                connection.setInstanceFollowRedirects(redirect);

            connection.setRequestMethod("HEAD");
            // Asks the server for the unencoded representation.
            connection.addRequestProperty("Accept-Encoding", "identity");

            //set timeout as 20 seconds to connect
            connection.setConnectTimeout(20000);
            //set timeout as 25 seconds to read contents
            connection.setReadTimeout(25000);

            // am_properties is a JSON object that maps header names to values, and each pair is
            // set on the request. Bad JSON is logged and the request is sent without these
            // headers.
            if (properties != null) {
                try {
                    JSONObject propJson = new JSONObject(properties);
                    Iterator<String> iter = propJson.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        connection.setRequestProperty(key, propJson.getString(key));
                    }
                } catch (final JSONException e) {
                    Log.e(tag, "cannot decode json string: " + properties + " with exception: " + e.getMessage());
                }
            }

            int status = connection.getResponseCode();
            Map<String, List<String>> responseHeaders = connection.getHeaderFields();

            Log.d(tag, "status: " + status);
            // Only statuses 300 to 399 are copied. For example, 302 is copied, while 200 or 404
            // leave the response without a Location, so onRequest answers 400.
            if (HttpURLConnection.HTTP_MULT_CHOICE <= status && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                response.getHeaders().addAll(copyHeaders(responseHeaders));
            }
        } catch (IOException exception) {
            // Connection and parse failures are logged and swallowed, so they also end as a 400
            // reply.
            Log.e(tag, exception.toString());
        } catch (Exception exception) {
            Log.e(tag, exception.toString());
        } finally {
            // The connection is released on every path, including failures.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * HttpURLConnection reports the status line under a null key; it is left out so only named
     * headers are copied.
     */
    private Map<String, List<String>> copyHeaders(Map<String, List<String>> headers) {
        Map<String, List<String>> headersCopy = new HashMap<String, List<String>> ();
        if (headers != null) {
            for (String key: headers.keySet()) {
                //skip null keys
                if (key != null)
                    headersCopy.put(key, headers.get(key));
            }
         }

        return headersCopy;
    }

};
