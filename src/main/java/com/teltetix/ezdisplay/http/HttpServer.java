/*
 * Wraps an asynchronous HTTP server on localhost that answers CORS preflight OPTIONS requests on
 * one route and logs every request and server error. start binds the port once, where 0 lets the
 * system pick a free port. It also installs a process-wide default cookie handler that refuses
 * cookies from one host. getUrl and getPort read the bound socket, so they work only after start.
 */
package com.teltetix.ezdisplay.http;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.AsyncServerSocket;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HttpServer {
  protected boolean running = false;
  protected com.koushikdutta.async.http.server.AsyncHttpServer httpServer;
  protected int port;
  protected AsyncServerSocket server;
  protected Context context;
  private HttpServer() {
  }
  /**
   * Port 0 lets the system choose a free port, which getPort reports after start.
   */
  public HttpServer(Context context) {
    this(context, 0, null);
  }
  public HttpServer(Context context, int port, String route) {
    this.context = context;
    this.port = port;
    httpServer = new com.koushikdutta.async.http.server.AsyncHttpServer() {

      @Override
      protected boolean onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        Log.d("HttpServer", "onRequest:" + request.getMethod() + " " + request.getPath());
        return false;
      }
    };

    httpServer.addAction("OPTIONS", route, new HttpServerRequestCallback() {
      @Override
      public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {

        // The preflight reply allows any origin and the listed methods and headers, and has an
        // empty body.
        Headers headers = response.getHeaders();
        headers.set("Access-Control-Allow-Origin", "*");
        headers.set("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS, HEAD");
        headers.set("Access-Control-Allow-Headers", "X-Requested-With, accept, content-type");
        response.end();
      }
    });

    httpServer.setErrorCallback(new com.koushikdutta.async.callback.CompletedCallback() {
      @Override
      public void onCompleted(Exception e) {
        Log.e("HttpServer", "httpServer error:", e);
      }
    });
  }
  
  public String getUrl() {
    String protocol = "http";
    String url = null;
    try {
      url = new URL(protocol, "localhost", getPort(), "/").toString();
    } catch (MalformedURLException e) {
      Log.e("HttpServer",e.getLocalizedMessage());
      return null;
    } 
    return url;
  }
  public int getPort() {
    // server is null until start(), so calling this earlier throws NullPointerException.
    return server.getLocalPort();
  }
  public void start() {
    // The running flag makes repeated start calls do nothing; stop clears it so the server can
    // listen again.
    if(!running) {
      running = true;
      server = httpServer.listen(port);
      // setDefault is process-wide, so this policy applies to every HttpURLConnection in the app,
      // including the callbacks' upstream fetches. A CookieManager built with a null store uses an
      // in-memory store. Cookies are refused when the URI host contains the given domain and
      // accepted in every other case.
      CookieHandler.setDefault( new CookieManager( null, new CookiePolicy() {
        public boolean shouldAccept(URI uri, HttpCookie cookie) {
          if (uri != null && uri.getHost() != null &&
              uri.getHost().indexOf("dailymotion.com") >= 0) {
            return false;
          }
          return true;
        }
      } ) );
      Log.d("HttpServer","start service at "+getUrl());
    }
  }
  public void stop() {
    httpServer.stop();
    running = false;
  }
};
