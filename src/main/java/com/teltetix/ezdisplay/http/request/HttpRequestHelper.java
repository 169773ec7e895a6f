/*
 * Performs blocking HTTP GET, POST or HEAD requests with HttpURLConnection, driven by a string map
 * whose entries give the URL, the method, extra headers as a JSON object, a POST body and content
 * type, and redirect handling. execute picks the request method. Each request method opens the
 * connection, sets timeouts, applies the JSON headers, reads the reply and disconnects in finally.
 * Failures are logged and yield null instead of being thrown, so callers must check for a null
 * HttpResponse.
 */
package com.teltetix.ezdisplay.http.request;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {


    ExecutorService executor;

    public HttpRequestHelper() {
        executor = Executors.newFixedThreadPool(5);
    }


    /**
     * Dispatches on the "method" entry, compared case-sensitively. "POST" and "HEAD" get their own
     * request, while a missing entry or any other value, such as "post" or "PUT", is sent as GET.
     * The map itself must not be null.
     */
    public HttpResponse execute(Map<String,String> params) {

        HttpResponse response = null;
        String method = "GET";
        if (params.get("method") != null) {
            method = params.get("method");
        }

        switch (method) {
            case "POST":
                response = requestPost(params);
                break;
            case "HEAD":
                response = requestHead(params);
                break;
            default:
                response = requestGet(params);
                break;
        }

        return response;
    }

    /**
     * Sends a HEAD request and returns headers only, with a null body. A response object is built
     * only when the status is in the 3xx range, 300 to 399; a 200 or 404 reply, or any exception,
     * gives null.
     */
    private HttpResponse requestHead(Map<String, String> params) {
        HttpURLConnection connection = null;
        HttpResponse res = null;

        String url = params.get("url");
        String jsonProperties = params.get("properties");

        String followRedirect = params.get("am_redirect");


        try {
            Date start = new Date();
            connection = (HttpURLConnection) new URL(url).openConnection();
            boolean redirect = true;
            // The "am_redirect" entry is parsed with Boolean rules: only "true", in any letter
            // case, keeps redirects on, so "false", "no" or "1" turns them off. When the entry is
            // absent, the connection keeps its default redirect setting.
            if (followRedirect != null) {
                redirect = new Boolean(followRedirect).booleanValue();
            }
            if (!redirect) {
                connection.setInstanceFollowRedirects(redirect);
            }
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(25000);

            // Headers must be set before getResponseCode connects, because setting request
            // properties after connecting throws IllegalStateException.
            applyJsonProperties(connection, jsonProperties);

            int status =  connection.getResponseCode();
            Date end = new Date();

            // Elapsed milliseconds are divided by 1000.0 to log seconds, so 1500 ms logs as 1.5.
            Log.i("HttpRequestHelper", "[HttpURLConnection] requestHead - " + (end.getTime()-start.getTime())/1000.0 + " seconds for url: " + params.get("url"));

            Map<String, List<String>> headerFields =  connection.getHeaderFields();

            Log.d("HttpRequestHelper", "status: " + status);

            if (HttpURLConnection.HTTP_MULT_CHOICE <= status && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                // copyHeaders drops the null key under which HttpURLConnection stores the status
                // line.
                res = new ResponseImpl(null, copyHeaders(headerFields));
            }
        }
        catch (IOException ex) {
            Log.e("HttpRequestHelper", ex.toString());
        }
        catch (Exception ex ) {
            Log.e("HttpRequestHelper", ex.toString());
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return res;

    }

    /**
     * Sends a POST, writing the "body" entry when present, and returns the response text with the
     * connection's header map. Returns null when the reply body is empty or on any exception,
     * including the IOException that getInputStream raises for error statuses such as 404 or 500.
     */
    private HttpResponse requestPost(Map<String, String> params) {

        HttpURLConnection connection = null;
        HttpResponse res = null;

        try {
            Date start = new Date();
            connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
            connection.setRequestMethod("POST");
            // This sends a header literally named "charset". A "charset" key in the properties
            // replaces it, because applyJsonProperties runs afterwards.
            connection.setRequestProperty("charset", "utf-8");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(25000);
            connection.setDoInput(true);

            applyJsonProperties(connection, params.get("properties"));

            // getOutputStream needs doOutput set first. The body must be written before
            // getInputStream, since the request is complete once the response is read.
            if (params.get("body") != null) {
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                if (params.get("contentType") != null) {
                    connection.setRequestProperty("Content-Type", params.get("contentType"));
                }
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(params.get("body"));
                wr.flush();
            }


            ByteArrayOutputStream o = new ByteArrayOutputStream();
            InputStream i = connection.getInputStream();
            copyStream(i, o);
            // toString decodes the collected bytes with the platform default charset.
            String body = o.toString();


            Date end = new Date();

            Log.i("HttpRequestHelper", "[HttpURLConnection] requestPost - Read stream length: " + body.length() + " - " + (end.getTime()-start.getTime())/1000.0 + " seconds for url: " + params.get("url"));

            if (body != null && body.length() > 0) {
                res = new ResponseImpl(body, connection.getHeaderFields());
            }

        }
        catch (IOException ex) {
            Log.e("HttpRequestHelper", ex.getMessage());
        }
        catch (Exception ex ) {
            Log.e("HttpRequestHelper", ex.getMessage());
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return res;
    }

    /**
     * Follows the same steps as requestPost but with no body and with caches allowed. Returns null
     * for an empty body or on any failure.
     */
    private HttpResponse requestGet(Map<String, String> params) {

        HttpURLConnection connection = null;
        HttpResponse res = null;

        try {
            Date start = new Date();
            connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("charset", "utf-8");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(25000);
            connection.setDoInput(true);
            connection.setUseCaches(true);

            applyJsonProperties(connection, params.get("properties"));

            ByteArrayOutputStream o = new ByteArrayOutputStream();
            InputStream i = connection.getInputStream();
            copyStream(i, o);
            String body = o.toString();


            Date end = new Date();

            Log.i("HttpRequestHelper", "[HttpURLConnection] requestGet - Read stream length: " + body.length() + " - " + (end.getTime()-start.getTime())/1000.0 + " seconds for url: " + params.get("url"));

            if (body != null && body.length() > 0) {
                res = new ResponseImpl(body, connection.getHeaderFields());

            }
        }
        catch (IOException ex) {
            Log.e("HttpRequestHelper", ex.toString());
        }
        catch (Exception ex ) {
            Log.e("HttpRequestHelper", ex.toString());
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return res;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 at end of stream, then flushes. Neither
     * stream is closed here, so the caller owns both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        final byte[] buf = new byte[4096];
        int len = in.read(buf, 0, buf.length);

        while(len > 0)
        {
            out.write(buf, 0, len);
            len = in.read(buf, 0, buf.length);
        }
        out.flush();
    }

    /**
     * Parses the text as a JSON object and sets each key as a request header with its value;
     * setRequestProperty replaces any earlier value for the same key. A null string is skipped.
     * Invalid JSON is logged, and headers already set before the error stay on the connection.
     */
    private void applyJsonProperties(HttpURLConnection conn, String jsonProperties) {
        try {
            if (jsonProperties != null) {
                JSONObject jo = new JSONObject(jsonProperties);
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    conn.setRequestProperty(key, jo.getString(key));
                }
            }
        }
        catch (JSONException ex) {
            Log.e("HttpRequestHelper", "cannot decode json string: " + jsonProperties + " with exception: " + ex.getMessage());
        }
    }

    /**
     * Builds a new HashMap with the same entries except any null key. The header value lists
     * themselves are shared, not copied. A null map gives an empty map.
     */
    private Map<String,List<String>> copyHeaders(Map<String, List<String>> headers) {
        Map<String,List<String>> newHeaders =  new HashMap<String,List<String>>();
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key != null) {
                    newHeaders.put(key, headers.get(key));
                }
            }
        }
        return newHeaders;
    }

    /**
     * Holds a reply body and its header map, handing the body out through HttpResponse.
     */
    private class ResponseImpl implements HttpResponse {

        private String body;
        private Map<String,List<String>> headers;
        public ResponseImpl(String body, Map<String, List<String>> headers) {
            this.body = body;
            this.headers = headers;
        }
        @Override
        public String getBody() { return body; }
    }
}
