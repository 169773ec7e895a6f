package com.teltetix.ezdisplay.http;

import android.content.Context;
import android.util.Log;

import com.d.a.c.d.b_2;
import com.d.a.c.d.d;
import com.d.a.c.d.g;
import com.d.a.c.n;
import com.d.a.h;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HttpServer {
  protected boolean running = false;
  protected com.d.a.c.d.a_2 httpServer;
  protected int port;
  protected h server;
  protected Context context;
  private HttpServer() {
  }
  public HttpServer(Context context) {
    this(context, 0, null);
  }
  public HttpServer(Context context, int port, String route) {
    this.context = context;
    this.port = port;
    httpServer = new com.d.a.c.d.a_2() {

      @Override
      protected boolean a(b_2 request, d response) {
        Log.d("HttpServer", "onRequest:" + request.n() + " " + request.b());
        return false;
      }
    };

    httpServer.a("OPTIONS", route, new g() {
      @Override
      public void a(b_2 request, d response) {

        n headers = response.c();
        headers.b("Access-Control-Allow-Origin", "*");
        headers.b("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS, HEAD");
        headers.b("Access-Control-Allow-Headers", "X-Requested-With, accept, content-type");
        response.a();
      }
    });

    httpServer.a(new com.d.a.a.a_2() {
      @Override
      public void a(Exception e) {
        Log.e("HttpServer", "httpServer error:", e);
      }
    });
  }
  
  public String getUrl() {
    String host = "http";
    String url = null;
    try {
      url = new URL(host, "localhost", getPort(), "/").toString();
    } catch (MalformedURLException e) {
      Log.e("HttpServer",e.getLocalizedMessage());
      return null;
    } 
    return url;
  }
  public int getPort() {
    return server.a();
  }
  public void start() {
    if(!running) {
      running = true;
      server = httpServer.a(port);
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
    httpServer.a();
    running = false;
  }
};
