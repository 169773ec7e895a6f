/*
 * Runs HttpRelayServer against a local origin server and calls its get, post and head endpoints
 * with the target in a url query parameter. It checks the CORS preflight, that repeated calls with
 * am_cached_expired are answered from a cache without reaching the origin, that head reports a
 * redirect's Location without following it, that bad targets give 400, and that the listening port
 * closes after stop.
 */
package com.teltetix.ezdisplay.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.teltetix.ezdisplay.util.StringUtils;

import java.net.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HttpRelayServerTest {
  private HttpRelayServer relay;

  /**
   * Opens a connection to the relay URL plus the endpoint and query; when a body is given it is
   * written form-encoded, and the request completes when the caller first reads the response.
   */
  private HttpURLConnection call(String method, String query, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(relay.getUrl() + query).openConnection();
    c.setConnectTimeout(5000);
    c.setReadTimeout(5000);
    c.setRequestMethod(method);
    if (body != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      c.getOutputStream().write(body.getBytes());
    }
    return c;
  }

  /**
   * Fails unless the relay answered 200, then returns the body text.
   */
  private String text(HttpURLConnection c) throws Exception {
    assertEquals(200, c.getResponseCode());
    return StringUtils.readStream(c.getInputStream());
  }

  @Test
  public void relaysThroughTheCacheAndAnswersRedirects() throws Exception {
    AtomicInteger hits = new AtomicInteger();
    HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The origin echoes the method and request body, counts every request, and answers /r with a
    // 302 pointing at the Location header.
    origin.createContext("/", x -> {
      hits.incrementAndGet();
      byte[] out = (x.getRequestMethod() + " " + StringUtils.readStream(x.getRequestBody())).getBytes();
      x.getResponseHeaders().set("Location", "http://a.test/next");
      x.sendResponseHeaders(x.getRequestURI().getPath().equals("/r") ? 302 : 200, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    origin.start();
    String at = "?url=http://127.0.0.1:" + origin.getAddress().getPort();
    relay = new HttpRelayServer(RuntimeEnvironment.getApplication());
    relay.start();
    try {
      // A preflight request gets 200 and a wildcard Access-Control-Allow-Origin.
      HttpURLConnection options = call("OPTIONS", "get", null);
      assertEquals(200, options.getResponseCode());
      assertEquals("*", options.getHeaderField("Access-Control-Allow-Origin"));
      // The first pass reaches the origin once for GET and once for POST; the second pass is
      // served from the cache, so the count stays at 2.
      for (int i = 0; i < 2; i++) {
        assertEquals("GET ", text(call("GET", "get" + at + "/g&am_cached_expired=60", null)));
        assertEquals("POST a=1", text(call("POST", "post" + at + "/p&am_cached_expired=60", "a=1")));
        assertEquals(2, hits.get());
      }
      // A different POST body is not answered from the a=1 entry; the origin echoes a=2.
      assertEquals("POST a=2", text(call("POST", "post" + at + "/p&am_cached_expired=60", "a=2")));
      // An encoded body reaches the origin unchanged.
      assertEquals("POST a=x%26y+z", text(call("POST", "post" + at + "/p&am_cached_expired=60", "a=x%26y+z")));
      // With am_redirect=false, head returns 200 and copies the origin's Location header instead
      // of following the 302.
      HttpURLConnection head = call("GET", "head" + at + "/r&am_redirect=false", null);
      assertEquals("http://a.test/next", head.getHeaderField("Location"));
      assertEquals(200, head.getResponseCode());
      // An unreachable target, an unparsable url, and head on a plain 200 page without the
      // redirect flag all give 400.
      assertEquals(400, call("GET", "get?url=http://127.0.0.1:1/", null).getResponseCode());
      assertEquals(400, call("POST", "post?url=bad", "a=1").getResponseCode());
      assertEquals(400, call("GET", "head" + at + "/g", null).getResponseCode());
    } finally {
      origin.stop(0);
      relay.stop();
    }
    // Polls for up to three seconds until connections are refused, proving stop closed the
    // listening socket.
    for (long end = System.currentTimeMillis() + 3000; ; Thread.sleep(100)) {
      try (Socket s = new Socket("127.0.0.1", relay.getPort())) {
        assertTrue(System.currentTimeMillis() < end);
      } catch (ConnectException stopped) {
        break;
      }
    }
  }
}
