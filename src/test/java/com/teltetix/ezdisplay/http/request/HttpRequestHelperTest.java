/*
 * Calls HttpRequestHelper.execute with a parameter map against a local server that echoes the
 * method, the X-A header, Content-Type and the body, checking defaults, headers and the cases that
 * give a null body or a null response. Paths select the server's reply: /r redirects, /bad returns
 * 404 and /e returns no body.
 */
package com.teltetix.ezdisplay.http.request;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.teltetix.ezdisplay.util.StringUtils;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {
  private String at;

  /**
   * Builds the parameter map from method and url, then adds extra key/value pairs; an odd count
   * throws at more[i + 1].
   */
  private HttpResponse run(String method, String path, String... more) {
    Map<String, String> p = new HashMap<>();
    p.put("method", method);
    p.put("url", at + path);
    for (int i = 0; i < more.length; i += 2) {
      p.put(more[i], more[i + 1]);
    }
    return new HttpRequestHelper().execute(p);
  }

  @Test
  public void executeRunsEachMethodAndGivesNullOnFailures() throws Exception {
    HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", x -> {
      String path = x.getRequestURI().getPath();
      byte[] out = path.equals("/e") ? new byte[0] : (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-A") + " "
          + x.getRequestHeaders().getFirst("Content-Type") + " " + StringUtils.readStream(x.getRequestBody())).getBytes();
      x.getResponseHeaders().set("Location", "/");
      // Length -1 sends no body for /e; /r answers 302 and /bad 404.
      x.sendResponseHeaders(path.equals("/r") ? 302 : path.equals("/bad") ? 404 : 200, out.length == 0 ? -1 : out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    origin.start();
    at = "http://127.0.0.1:" + origin.getAddress().getPort();
    try {
      // A null method defaults to GET, and with no header or content type both echo as null.
      assertEquals("GET null null ", run(null, "/").getBody());
      // The properties JSON becomes request headers and contentType sets Content-Type.
      assertEquals("POST 1 text/plain b=2", run("POST", "/", "body", "b=2", "contentType", "text/plain", "properties", "{\"X-A\":\"1\"}").getBody());
      // HEAD on a redirect with am_redirect=false yields a response with a null body, while HEAD
      // on a plain 200 yields no response at all.
      assertNull(run("HEAD", "/r", "am_redirect", "false").getBody());
      assertNull(run("HEAD", "/"));
      // A 404 or an empty body yields a null response for both GET and POST.
      assertNull(run("GET", "/bad"));
      assertNull(run("POST", "/bad", "body", "x"));
      assertNull(run("GET", "/e"));
      assertNull(run("POST", "/e"));
    } finally {
      origin.stop(0);
    }
  }
}
