/*
 * Robolectric tests of WebViewerActivity's JavaScript bridge. Before each test the activity is
 * built and the JsBridgeDispatcher registered on its web view is fetched. Messages are sent as the
 * page would send them, and the JavaScript the activity evaluates is read back. Helpers flush the
 * main looper, extract the JSON argument of a Bridge function call from the last script and check
 * the echoed callback id. The tests cover the scripts injected on page finish, the info handlers,
 * and the onplay, getMedia and media player round trip.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.*;

import com.optoma.hdcastpro.R;
import com.teltetix.androidkit.ezcast.imp.ezdisplay.PigeonDeviceInfo;
import com.teltetix.ezdisplay.jsbridge.JsBridgeDispatcher;
import com.teltetix.ezdisplay.service.MediaPlayerWindow;
import com.teltetix.ezdisplay.util.StringUtils;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.demo.DemoDeviceInfo;

import java.util.Collections;
import java.util.regex.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewerBridgeTest {
  private ActivityController<WebViewerActivity> screen;
  private WebView web;
  private JsBridgeDispatcher bridge;

  @Before
  public void start() {
    screen = Robolectric.buildActivity(WebViewerActivity.class, new Intent()).setup();
    web = screen.get().findViewById(R.id.webView);
    // Fetched by the name it was registered under; a different name gives null and the later calls
    // fail.
    bridge = (JsBridgeDispatcher) shadowOf(web).getJavascriptInterface("JsBridgeDispatcher");
  }

  @After
  public void stop() {
    // Destroys the activity after each test.
    screen.destroy();
  }

  private String js() {
    // Runs pending main-thread tasks so any JavaScript they queue has been evaluated before the
    // last script is read.
    ShadowLooper.idleMainLooper();
    return shadowOf(web).getLastEvaluatedJavascript();
  }

  private JSONObject arg(String fn) throws Exception {
    // Matches Bridge.fn('...') non-greedily, then drops each escaping backslash so the JSON
    // parses: Bridge.x('{\"a\":1}') yields {"a":1}.
    Matcher m = Pattern.compile("Bridge\\." + fn + "\\('(.*?)'\\)").matcher(js());
    assertTrue(m.find());
    return new JSONObject(m.group(1).replaceAll("\\\\(.)", "$1"));
  }

  private JSONObject reply(String handler, String data) throws Exception {
    // Sends with callback id c9 and expects the _handlerCallbackFromJava reply to echo it.
    bridge.sendMessageFromJs(handler, data, "c9");
    JSONObject o = arg("_handlerCallbackFromJava");
    assertEquals("c9", o.get("callbackId"));
    return o;
  }

  private JSONObject json(JSONObject reply) throws Exception {
    // responseData is itself a JSON string, so it is parsed a second time.
    return new JSONObject(reply.getString("responseData"));
  }

  @Test
  public void pageFinishedEvaluatesTheBuiltDetector() throws Exception {
    WebViewClient client = shadowOf(web).getWebViewClient();
    // A page start followed by a page finish triggers the injected script.
    client.onPageStarted(web, "http://a.test/", null);
    client.onPageFinished(web, "http://a.test/");
    String s = js();
    String tail = "";
    for (int id : new int[] {R.raw.detect_dynamic_video, R.raw.bridge, R.raw.bridge_handlers, R.raw.proxy}) {
      tail += StringUtils.readStream(web.getResources().openRawResource(id));
    }
    // The evaluated script must end with the four raw resources concatenated in this order.
    assertTrue(s.endsWith(tail));
    // Before them come exactly three var declarations with string values, for example var
    // a="x";var b="";var c="y";.
    assertTrue(s.replace(tail, "").matches("(var \\w+=\"[^\"]*\";){3}"));
    assertTrue(s.contains("AM_INTERNAL_SERVER_URL=\"http://localhost:"));
    assertEquals("1.0.0", json(reply("getAppInfo", null)).get("aiurVersion"));
  }

  @Test
  public void infoCallsAnswerAndOthersDoNot() throws Exception {
    assertEquals("null", reply("getConnectedDevice", null).get("type"));
    // Sets a device with id 42. The finally block restores the demo device so later tests see the
    // usual state.
    EzCastManager.getInstance().setConnectedDevice(new PigeonDeviceInfo("Box", null, Collections.singletonMap("deviceid", "42")));
    try {
      JSONObject dev = json(reply("getConnectedDevice", null));
      assertEquals("42 pigeon Box", dev.get("id") + " " + dev.get("type") + " " + dev.get("name"));
    } finally {
      EzCastManager.getInstance().setConnectedDevice(DemoDeviceInfo.createDemoDevice());
    }
    JSONObject app = json(reply("getAppInfo", null));
    // The expected appId is the package name, and os is "android".
    assertEquals("com.optoma.hdcastpro android", app.get("appId") + " " + app.get("os"));
    // Checked by identity: if any of the four messages below caused new JavaScript, the last
    // script would be a different String object.
    String before = js();
    bridge.sendMessageFromJs("showAppSettings", null, "c1");
    // Data that is not JSON, and the unknown handler below, must also produce no reply.
    bridge.sendMessageFromJs("onUserSignIn", "not json", "c2");
    bridge.sendMessageFromJs("onUserSignOut", "{}", "c3");
    bridge.sendMessageFromJs("unknown", "{}", "c4");
    assertSame(before, js());
  }

  @Test
  public void onplayAsksThePageForMediaAndPlaysItOnce() throws Exception {
    // onplay without a callback id makes the activity ask the page for media, passing the same
    // data.
    bridge.sendMessageFromJs("onplay", "{\"src\":\"2.mp4\"}", null);
    JSONObject ask = arg("_sendFromJava");
    assertEquals("getMedia {\"src\":\"2.mp4\"}", ask.get("handlerName") + " " + ask.get("data"));
    String list = "{\"playlist\":[{\"url\":\"1.mp4\"},{\"url\":\"2.mp4\"}],\"start_index\":1}";
    String id = ask.getString("callbackId");
    // Callback ids generated by the activity start with default_js_cb_.
    assertTrue(id.startsWith("default_js_cb_"));
    bridge.handleMessageFromJs(id, list);
    // Answering twice with the same id must start only one player; the second answer is ignored.
    bridge.handleMessageFromJs(id, list);
    Intent play = shadowOf(screen.get()).getNextStartedActivity();
    assertEquals(MediaPlayerWindow.class.getName(), play.getComponent().getClassName());
    // The raw playlist JSON is passed on unchanged, and the video URL is the one named in onplay's
    // src.
    assertEquals(list, play.getStringExtra("com.teltetix.iezvu.urldivertinfoclass.playlist_bundle_item_key"));
    assertEquals("2.mp4", play.getBundleExtra("com.teltetix.iezvu.urldivertinfoclass.web_video_bundle_item_key")
        .get("com.teltetix.iezvu.urldivertinfoclass.video_url"));

    assertNull(shadowOf(screen.get()).getNextStartedActivity());
    // A direct playlist message gets an empty reply and starts a further player.
    assertEquals("", reply("playlist", list).get("responseData"));
    assertNotNull(shadowOf(screen.get()).getNextStartedActivity());
    // onplay with data that is not JSON gets a reply ending in "handled" and starts nothing.
    assertTrue(reply("onplay", "bad").getString("responseData").endsWith("handled"));
    assertNull(shadowOf(screen.get()).getNextStartedActivity());
  }
}
