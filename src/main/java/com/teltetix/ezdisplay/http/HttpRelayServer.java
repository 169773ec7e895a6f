package com.teltetix.ezdisplay.http;

import android.content.Context;

import com.teltetix.ezdisplay.http.callback.HttpHeadCallback;
import com.teltetix.ezdisplay.http.callback.HttpPostBodyCallback;
import com.teltetix.ezdisplay.http.callback.HttpPostCallback;

/**
 * The local relay that page scripts (proxy.js) call on a free port:
 * GET /get?url=... relays a GET, POST /post?url=... relays a POST with its body,
 * GET /head?url=... answers a redirect's Location.
 */
public class HttpRelayServer extends HttpServer {
    private static final String ROUTES = "/(get|post|head)";

    public HttpRelayServer(Context context) {
        super(context, 0, ROUTES);
        httpServer.addAction("GET", "/get", new HttpPostCallback(context.getCacheDir()));
        httpServer.addAction("POST", "/post", new HttpPostBodyCallback(context.getCacheDir()));
        httpServer.addAction("GET", "/head", new HttpHeadCallback());
    }
}
