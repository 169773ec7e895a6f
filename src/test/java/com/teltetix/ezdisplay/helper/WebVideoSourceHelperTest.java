/*
 * Tests WebVideoSourceHelper's two paths: a stream source is reported to the listener at once,
 * while other types load a hidden WebView whose getMedia JavaScript call is answered by feeding a
 * reply into its JsBridgeDispatcher under the callback id found in the evaluated script. The
 * listener appends each callback's arguments to heard, and each assertion compares that list as a
 * string.
 */
package com.teltetix.ezdisplay.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.teltetix.ezdisplay.jsbridge.JsBridgeDispatcher;

import java.lang.reflect.Field;
import java.util.*;
import java.util.regex.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebVideoSourceHelperTest {
  private final List<String> heard = new ArrayList<>();
  private WebVideoSourceHelper helper;
  private WebView web;

  /**
   * Clears earlier output, idles the looper so the posted getMedia script is evaluated, pulls the
   * PLAYLISTMANAGER_GROUP_js_cb_<n> callback id from it, and delivers the reply under that id.
   */
  private String answer(String reply) {
    heard.clear();
    ShadowLooper.idleMainLooper();
    String js = shadowOf(web).getLastEvaluatedJavascript();
    Matcher m = Pattern.compile("getMedia.*(PLAYLISTMANAGER_GROUP_js_cb_\\d+)").matcher(js);
    assertTrue(m.find());
    ((JsBridgeDispatcher) shadowOf(web).getJavascriptInterface("JsBridgeDispatcher")).handleMessageFromJs(m.group(1), reply);
    return heard.toString();
  }

  /**
   * Each call issues a fresh setSource so a new getMedia request and callback id exist before
   * answering.
   */
  private String ask(String reply) {
    helper.setSource("w", "T", "I", "video");
    return answer(reply);
  }

  @Test
  public void streamsAnswerAtOnceAndPagesThroughGetMedia() throws Exception {
    helper = WebVideoSourceHelper.getInstance(RuntimeEnvironment.getApplication());
    helper.setListener(new WebVideoSourceHelper.VideoSourceListener() {
      public void onMedia(String src, String page, String title, String image, String x, String type) {
        heard.add(src + " " + page + " " + title + " " + image + " " + type);
      }
      public void onPlaylist(String playlist) {
        heard.add(playlist);
      }
      public void onError(String code, String what) {
        heard.add(code + " " + what);
      }
    });
    // A stream source skips the WebView and calls onMedia with the source as both src and page.
    helper.setSource("s", "T", "I", "stream");
    assertEquals("[s s T I stream]", heard.toString());

    // The helper's WebView is private, so reflection fetches it to reach its shadow and JavaScript
    // interface.
    Field f = WebVideoSourceHelper.class.getDeclaredField("webView");
    f.setAccessible(true);
    web = (WebView) f.get(helper);
    helper.setSource("w", "T", "I", "video");
    // Finishing the page load is what triggers the getMedia call.
    shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
    String item = "{\"src\":\"v.mp4\",\"page\":\"p\",\"title\":\"T\",\"source_type\":\"video\"}";
    // A one-item playlist goes to onMedia; the missing image becomes an empty string, hence the
    // double space.
    assertEquals("[v.mp4 p T  video]", answer("{\"playlist\":[" + item + "]}"));
    String two = "{\"playlist\":[" + item + "," + item + "]}";
    // Two or more items go to onPlaylist as the raw JSON.
    assertEquals("[" + two + "]", ask(two));
    assertEquals("[-1 none]", ask("{\"error\":{\"errorCode\":\"-1\",\"description\":\"none\"}}"));
    // An empty playlist and an unparsable reply both report error code -9999999.
    assertEquals("[-9999999 Unknown error ]", ask("{\"playlist\":[]}"));
    assertTrue(ask("bad").startsWith("[-9999999 "));
  }
}
