/*
 * Base route handler for relaying HTTP requests with a short-lived in-memory response cache.
 * getOrFetch keys a request by method, URL and body, returns a live cached body or fetches through
 * HttpRequestHelper, and stores the result for the number of seconds the caller gives. The cache
 * map and cleanup executor are static, so all instances and subclasses share them. Each
 * construction also tries to install the platform's on-disk HttpResponseCache and schedules a
 * sweep that drops expired entries every five seconds. flushCache writes out the disk cache and
 * stops the sweeps.
 */
package com.teltetix.ezdisplay.http.callback;

import android.net.http.HttpResponseCache;
import android.util.Log;

import com.teltetix.ezdisplay.http.request.HttpRequestHelper;
import com.teltetix.ezdisplay.http.request.HttpResponse;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HttpCachedCallback implements HttpServerRequestCallback {
    private final static HttpRequestHelper requestFactory = new HttpRequestHelper();
    /**
     * Holds a cached body with its store time in milliseconds and its lifetime in seconds; a
     * negative lifetime falls back to 30 seconds.
     */
    private class CacheEntry {
        private final int defaultMaxAge = 30;
        private String body;
        private int maxAgeSeconds;
        private long storedAt;

        public CacheEntry (String body, long storedAt, int maxAgeSeconds)
        {
            this.body = body;
            this.storedAt = storedAt;
            this.maxAgeSeconds = maxAgeSeconds >= 0 ? maxAgeSeconds : defaultMaxAge;
        }

        public String getBody ()
        {
            return body;
        }

        public boolean isExpired()
        {
            // For example, storedAt 1000 ms with maxAge 30 expires at 31000 ms. The entry counts
            // as expired only when now is strictly later, so it is still live at exactly 31000.
            // Multiplying by 1000L keeps the arithmetic in long.
            Date expired = new Date(storedAt + maxAgeSeconds * 1000L);
            Date now = new Date();

            if (now.getTime()- expired.getTime() > 0)
                return true;

            return false;
        }
    };

    /**
     * Static, so every handler reads and writes the same entries. ConcurrentHashMap lets the sweep
     * thread remove entries while server threads read and insert.
     */
    private static Map<String, CacheEntry> cache = new ConcurrentHashMap<String, CacheEntry>();
    private static ScheduledExecutorService cleanupExecutor;

    public HttpCachedCallback(File appCacheDir) {
        installCache(appCacheDir);
        scheduleCleanup();
    }

    protected void installCache(File cacheDir) {
      File httpCacheDir = new File(cacheDir, "http");
      try {
        // Looking the class up by reflection turns an unavailable class into a caught, logged
        // exception. The cache is 10 MiB under cacheDir/http.
        Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, httpCacheDir, 10L * 1024 * 1024);
      } catch (Exception httpResponseCacheNotAvailable) {
         Log.e("HttpCachedCallback ", "HTTP response cache installation failed:" + httpResponseCacheNotAvailable);
      }
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
    }

    public void rescheduleCleanup() {
        scheduleCleanup();
    }

    public  void flushCache() {

        // getInstalled returns null when no cache was installed; in that case only the sweeps are
        // stopped.
        HttpResponseCache installed = HttpResponseCache.getInstalled();
        if (installed != null) {
            installed.flush();
        }
        stopCleanup();
    }

    /**
     * Packs the arguments into a string map under fixed keys for HttpRequestHelper.execute; null
     * arguments are passed through as null values.
     */
    protected HttpResponse buildRequest(String method, String urlString, String body,
            String contentType, String properties) {
        Map<String, String> args = new HashMap<String, String>();

        args.put("url", urlString);
        args.put("method", method);
        args.put("body", body);
        args.put("contentType", contentType);
        args.put("properties", properties);

        return requestFactory.execute(args);
    }

    /**
     * expiredTime is a lifetime in seconds, given as a decimal string. "0" means the response is
     * not cached, and an unparseable value is logged and skipped. A negative value such as "-5" is
     * stored with the 30-second default lifetime.
     */
    protected void cacheResponse(String key, String body, String expiredTime ) {
        int maxAge = 0;

        if (body == null || key == null || expiredTime == null)
            return;

        try {
            if (expiredTime != null) {
                maxAge = Integer.valueOf(expiredTime);
            }
        } catch (NumberFormatException convertError) {
            Log.e("HttpCachedCallback ", "Cannot convert expired time to number. Expired: " + expiredTime);
            return;
        }

        if (maxAge != 0) {
            cache.put(key, new CacheEntry(body, new Date().getTime(), maxAge));
        }
    }

    protected String getOrFetch(String method, String urlString, String body,
            String contentType, String expiredTime, String properties) {
        String result = null;

        if (urlString != null) {
            String key = method + " " + urlString + (body == null ? "" : "\n" + body);
            CacheEntry entry = cache.get(key);
            // An expired entry is not removed here; a successful refetch with a nonzero lifetime
            // overwrites it, otherwise the sweep removes it.
            if (entry != null && !entry.isExpired()) { //the request is in the cache thus returning associated object
                return entry.getBody();
            } else {
                HttpResponse request = buildRequest(method, urlString, body, contentType, properties);

                // A null response or a null body returns null and caches nothing.
                if (request != null) { //fetch HTTP content if the request is not in the cache or has expired
                    result = request.getBody();
                    if (result != null) {
                        cacheResponse(key, result, expiredTime);
                    }
                }
            }
        }

        return result;
    }

    private void scheduleCleanup() {
        // One shared thread is created lazily. Each construction or rescheduleCleanup call adds
        // another repeating sweep on that same executor, starting immediately.
        if (cleanupExecutor == null) {
            cleanupExecutor = Executors.newScheduledThreadPool(1);
        }

        cleanupExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // ConcurrentHashMap iterators are weakly consistent and support remove, so
                // sweeping while requests add entries does not throw
                // ConcurrentModificationException.
                Iterator<String> it = cache.keySet().iterator();
                String currentKey = null;
                while (it.hasNext()) {
                    currentKey = it.next();
                    if (cache.get(currentKey).isExpired()) { //cleanup if the cached object is expired
                        it.remove();
                        Log.d("HttpCachedCallback ", "obj is expired for key: " + currentKey);
                    }
                }
            }

        }, 0, 5, TimeUnit.SECONDS);
    }

   /**
    * shutdown stops future runs of every scheduled sweep. Clearing the field lets a later
    * scheduleCleanup create a fresh executor.
    */
   private void stopCleanup() {
        if (cleanupExecutor != null) {
            cleanupExecutor.shutdown();
            cleanupExecutor = null;
        }
    }
};
