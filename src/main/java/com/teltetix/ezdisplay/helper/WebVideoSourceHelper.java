/*
 * Resolves a web page into playable media for a listener by driving an off-screen WebView. The
 * constructor starts a local relay server, loads a blank page and attaches a JS bridge. When that
 * first load finishes, a detection script built around the relay server's URL is injected and
 * pageLoaded is set. setSource either hands "stream" sources straight to the listener or stores
 * the page details, and requestPlaylist sends them over the bridge and turns the reply into
 * onMedia, onPlaylist or onError. A source set before the first load finishes is kept in the page
 * fields and requested from onPageFinished, after the script is in place.
 */
package com.teltetix.ezdisplay.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltetix.ezdisplay.http.HttpRelayServer;
import com.teltetix.ezdisplay.jsbridge.JsBridgeDispatcher;
import com.teltetix.ezdisplay.jsbridge.JsBridgeManager;
import com.teltetix.ezdisplay.script.JavaScriptHelper;
import com.teltetix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton, so one WebView, bridge and relay server serve every caller, and the page fields hold
 * only the most recent source.
 */
public class WebVideoSourceHelper {
  /**
   * Each request ends in one of these: onMedia for a single item or a direct stream, onPlaylist
   * with the whole reply JSON for several items, or onError with a code and description.
   */
  public interface VideoSourceListener {
    void onMedia(String src, String page, String title, String image, String extra, String source_type);
    void onPlaylist(String playlist);
    void onError(String errCode, String what);
  };

  private static WebVideoSourceHelper instance = null;
  private WebView webView;
  private JsBridgeManager playlistClient;
  private Context context;
  private VideoSourceListener listener;
  private String pageUrl;
  private String pageTitle;
  private String pageImage;
  private String sourceType;
  private JavaScriptHelper scriptInjector = new JavaScriptHelper();
  /**
   * Becomes true after the first onPageFinished and stays true; it decides whether setSource
   * requests at once or leaves the request to onPageFinished.
   */
  private boolean pageLoaded = false;
  /**
   * Set in the constructor by startRelayServer; injection is skipped while it is null.
   */
  private HttpRelayServer relayServer = null;

  /**
   * Only the first call's context is used; later calls return the same instance whatever context
   * they pass.
   */
  public static WebVideoSourceHelper getInstance(Context context) {
    if (instance == null)
      synchronized (WebVideoSourceHelper.class) {
        if (instance == null)
          instance = new WebVideoSourceHelper(context);
      }

    return instance;
  }

  private WebVideoSourceHelper(Context context) {
    this.context = context;
    webView = new WebView(context);
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);

    // Mixed-content mode and third-party cookie control exist only from API 21, hence the version
    // check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    
    webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          // onPageFinished can fire more than once, so the flag limits injection and the deferred
          // request to the first finish; the script goes in before any request is sent.
          if (!pageLoaded) {
            injectJavaScriptToDetectVideoElement();
            pageLoaded = true;
            if (pageUrl != null)
              requestPlaylist(pageUrl, pageTitle, pageImage, sourceType);
          }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }
    });
    // The relay server must be listening before the script is built, because its URL is read from
    // the bound socket's port.
    startRelayServer();
    webView.loadUrl("about:blank");
    setupBridge();
  }

  public void setListener(VideoSourceListener listener) {
    this.listener = listener;
  }

  public void setSource(String page, String title, String image, String sourceType) {
    // A "stream" source skips the WebView: the page URL is passed as both src and page, with an
    // empty extra. sourceType must be non-null, and the listener must already be set because it is
    // called directly here.
    if (sourceType.equals("stream")) {
      this.listener.onMedia(page, page, title, image, "", sourceType);
    }
    else {
      this.pageUrl = page;
      this.pageTitle = title;
      this.pageImage = image;
      this.sourceType = sourceType;
      // Before the blank page has finished loading, nothing is sent; onPageFinished later reads
      // these fields and makes the request.
      if (pageLoaded)
        requestPlaylist(pageUrl, pageTitle, pageImage, sourceType);
    }
  }

  private void injectJavaScriptToDetectVideoElement() {
    Logger.debug("WebVideoSourceHelper", "injectJavaScriptToDetectVideoElement");

    if (relayServer != null) {
      // The page script is given the relay server's URL so it can route its requests through the
      // local server.
      String script = scriptInjector.selectAiurScript(context, null);
      script = scriptInjector.buildScript(context, relayServer.getUrl(), script);
      scriptInjector.evaluateScript(context, webView, script);
    }
  }
  private void setupBridge() {
    playlistClient = new JsBridgeManager();
    playlistClient.init(context, webView);
  }

  private void startRelayServer() {
    relayServer = new HttpRelayServer(context.getApplicationContext());
    relayServer.start();
  }


  /**
   * Sends {page, title, image, quality} as a getMedia message to PLAYLISTMANAGER_GROUP and handles
   * the reply asynchronously. quality is "hq" when AM_VIDEO_QUALITY_PREFERENCE is true or unset,
   * since the default is true, and "lq" otherwise.
   */
  public void requestPlaylist(String page, String title, String image, String sourceType) {

    JSONObject pageObj = new JSONObject();
    try {
      pageObj.put("page", page);
      pageObj.put("title", title);
      pageObj.put("image", image);
      if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("AM_VIDEO_QUALITY_PREFERENCE", true))
        pageObj.put("quality", "hq");
      else
        pageObj.put("quality", "lq");

      playlistClient.sendMessage("PLAYLISTMANAGER_GROUP", "getMedia", pageObj.toString(), new JsBridgeDispatcher.MessageHandler() {
        
        @Override
        public void handle(String data, JsBridgeDispatcher.Callback callback) {
          try {
            JSONObject obj = new JSONObject(data);
            // An "error" object in the reply takes priority, and its errorCode and description are
            // passed on unchanged.
            if (!obj.isNull("error")) {
              JSONObject error = obj.getJSONObject("error");

              Logger.error("WebVideoSourceHelper", "Failed to get playlist with " + error.getString("errorCode") + " desc: " + error.getString("description"));
              listener.onError(error.getString("errorCode"), error.getString("description"));
            } else {
              JSONArray playlist = obj.getJSONArray("playlist");
              // With one item, src, page and source_type are required: a missing one throws and
              // ends in the catch below. title and image are optional and become "" when absent.
              if (playlist.length() == 1) {
                JSONObject item = (JSONObject)playlist.get(0);
                String src = item.getString("src");
                String page_url = item.getString("page");
                String page_title = item.optString("title");
                String page_image = item.optString("image");
                String source_type = item.getString("source_type");

                listener.onMedia(src, page_url, page_title, page_image, "", source_type);
              } else if (playlist.length() > 1)
                listener.onPlaylist(data);
              else {
                Logger.error("WebVideoSourceHelper", "Cannot find anything for playable of url: " + page + " error: Unknown error ");
                listener.onError("-9999999", "Unknown error ");
              }
            }
          } catch (Exception e) {
            // Any parse failure in the reply is reported with code -9999999 and the exception
            // message, which may be null.
            Logger.error("WebVideoSourceHelper", e.getMessage());
            listener.onError("-9999999", e.getMessage());
          }
        }
      });
    } catch (Exception e) {
      // A failure while building the JSON request is reported to the listener the same way, and no
      // message is sent.
      Logger.error("WebVideoSourceHelper", "Failed to generate json object with error: " + e.getMessage());
      Logger.error("WebVideoSourceHelper", e.getMessage());
      listener.onError("-9999999", e.getMessage());
    }
  }

}
