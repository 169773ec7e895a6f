/*
 * Robolectric tests that drive WebViewerActivity through its URL bar, menu items, WebViewClient
 * and WebChromeClient callbacks and JavaScript interfaces, then check what it loads, starts,
 * evaluates or shows. Each test first calls start(), which builds the activity with optional
 * extras and caches the web view, its shadow, its client and the default page string in fields
 * that the helpers and assertions share. Asynchronous results such as network replies, cloud calls
 * and toasts are awaited with waitFor, which polls while idling the main looper. Local HttpServer
 * instances on ephemeral ports answer the media requests, and tearDown stops the cloud server and
 * destroys the activity after every test.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.*;
import android.widget.EditText;

import cloudstandin.CloudStandIn;
import com.optoma.hdcastpro.R;
import com.sun.net.httpserver.HttpServer;
import com.teltetix.ezdisplay.service.MediaPlayerWindow;
import com.teltetix.ezdisplay.util.StringUtils;
import com.teltetix.ezdisplay.view.SketchView;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.demo.DemoDisplayApi;
import com.teltetix.iezvu.helper.EzBoardHelper;

import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Registering Params as a shadow makes the fragment's file chooser result parsing run under
 * Robolectric, which fileChooserResultGoesBackToThePage depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewerFragmentTest.Params.class)
public class WebViewerFragmentTest {
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class Params {
        @Implementation
        protected static Uri[] parseResult(int code, Intent data) {
            return code == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    ActivityController<WebViewerActivity> c;
    Activity a;
    WebView web;
    ShadowWebView sw;
    WebViewClient client;
    /**
     * Each test instance gets its own server object, but it listens only after startCloud, so a
     * test that never calls it sees the cloud as unreachable.
     */
    CloudStandIn cloud = new CloudStandIn();
    /**
     * Holds the default_web_page string, which the activity loads when no extras are given; tests
     * use it as the expected page title and URL.
     */
    String home;

    /**
     * Extras come as key/value pairs, so an odd count throws at extras[k + 1]; setup() takes the
     * activity through create, start and resume so the options menu and web view exist before the
     * fields are read.
     */
    void start(String... extras) {
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        c = Robolectric.buildActivity(WebViewerActivity.class, i).setup();
        a = c.get();
        web = a.findViewById(R.id.webView);
        sw = shadowOf(web);
        client = sw.getWebViewClient();
        home = a.getString(R.string.default_web_page);
    }

    /**
     * Reads from the options menu the shadow captured during setup, so it returns current enabled,
     * checked and visible states after menu refreshes.
     */
    MenuItem item(int id) {
        return shadowOf(a).getOptionsMenu().findItem(id);
    }

    /**
     * Passes feature id 0 and returns whether the activity handled the item, which several tests
     * assert directly.
     */
    boolean pick(int id) {
        return a.onMenuItemSelected(0, item(id));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static DemoDisplayApi display() {
        return (DemoDisplayApi) EzCastManager.getInstance().getConnectedDevice().getDisplayApi();
    }

    /**
     * Checks the condition before the deadline, so an already true condition returns at once;
     * otherwise it sleeps 20 ms and idles the main looper each pass so posted callbacks can run,
     * failing with "timed out" after 10 seconds.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Retries while the port is still bound, once a second; the check k > 60 rethrows on the 62nd
     * failed attempt, about a minute in.
     */
    void startCloud() throws Exception {
        for (int k = 0; ; k++) {
            try {
                cloud.start();
                return;
            } catch (BindException e) {
                if (k > 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * The one-element array lets the lambda store the intent it found; the result must be a
     * MediaPlayerWindow launch, and its media_url extra is returned for comparison.
     */
    String played() throws Exception {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MediaPlayerWindow.class.getName(), i[0].getComponent().getClassName());
        return i[0].getStringExtra("media_url");
    }

    @After
    public void tearDown() {
        cloud.stop();
        // The controller is null when a test failed before start(); otherwise the activity is
        // paused, stopped and destroyed in lifecycle order.
        if (c != null) c.pause().stop().destroy();
    }

    @Test
    public void urlBarLoadsAddressesOrSearchesAndIgnoresEmptyInput() {
        start();
        // Mixed content must be in compatibility mode so pages can load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        EditText url = a.findViewById(R.id.urlText);
        url.setText("example.com/a?b=1");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com/a?b=1", sw.getLastLoadedUrl());
        // Input containing a space is treated as a search; the words are joined with + in the
        // query, and the Enter key triggers it just like IME_ACTION_GO.
        url.setText("red cats");
        url.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://www.google.com/m?q=red+cats", sw.getLastLoadedUrl());
        // Blank input loads nothing, so the last loaded URL is still the previous search.
        url.setText("  ");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.google.com/m?q=red+cats", sw.getLastLoadedUrl());
        // With the SIM country set to cn, the same query goes to the Baidu search URL instead of
        // Google.
        shadowOf(a.getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        url.setText("red cats");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://www.baidu.com/s?wd=red+cats", sw.getLastLoadedUrl());
    }

    @Test
    public void reloadStopsWhileLoadingAndHistoryDrivesBackForward() {
        start();
        View reload = a.findViewById(R.id.button_reload);
        // While a page is loading (started but not finished), the reload button stops loading
        // instead, so no reload is counted until onPageFinished.
        client.onPageStarted(web, "http://a.test/", null);
        reload.performClick();
        assertEquals(0, sw.getReloadInvocations());
        client.onPageFinished(web, "http://a.test/");
        reload.performClick();
        assertEquals(1, sw.getReloadInvocations());

        // Two history entries leave b current; doUpdateVisitedHistory is what refreshes the back
        // and forward items' enabled state.
        sw.pushEntryToHistory("http://a.test/");
        sw.pushEntryToHistory("http://b.test/");
        client.doUpdateVisitedHistory(web, "http://b.test/", false);
        assertTrue(item(R.id.back).isEnabled());
        assertFalse(item(R.id.forward).isEnabled());
        pick(R.id.back);
        client.doUpdateVisitedHistory(web, "http://a.test/", false);
        assertEquals("http://a.test/", web.getUrl());
        assertFalse(item(R.id.back).isEnabled());
        assertTrue(item(R.id.forward).isEnabled());
        pick(R.id.forward);
        assertEquals("http://b.test/", web.getUrl());
        // Back first walks the web history and only finishes the activity once the first entry is
        // reached.
        a.onBackPressed();
        assertEquals("http://a.test/", web.getUrl());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storeMailAndAdLinksAreTakenOver() {
        start();
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.x"));
        assertEquals("market://details?id=com.x", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.y"));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.y", store.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:me@x.test"));
        assertEquals("mailto:me@x.test", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://onclickads.net/p"));
        assertFalse(client.shouldOverrideUrlLoading(web, "ezcast://event/unknown"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://x.test/page.html"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void mediaLinksPlayAfterTheContentTypeCheckAndSvtplayPlaysItsIosVideo() throws Exception {
        // The server thread appends and the test thread reads, hence the concurrent list.
        List<String> hits = new CopyOnWriteArrayList<>();
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", ex -> {
            hits.add(ex.getRequestURI().getPath());
            // Every path receives this body; only the svtplay cases parse it, and they must pick
            // the ios reference over the flash one.
            byte[] b = "{video:{videoReferences:[{playerType:'flash',url:'http://f.test/f'},{playerType:'ios',url:'http://i.test/i.m3u8'}]}}".getBytes();
            // Paths starting with /h are labelled text/html and all others video/mp4, so /h.mp4 is
            // a media-looking link whose content type is not media.
            ex.getResponseHeaders().set("Content-Type", hits.get(hits.size() - 1).startsWith("/h") ? "text/html" : "video/mp4");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        srv.start();
        String base = "http://127.0.0.1:" + srv.getAddress().getPort();
        try {
            start();
            // The link is consumed but its content check sees text/html; waiting for the hit plus
            // 300 ms lets any wrongly started player queue, which would make played() below return
            // /h.mp4 and fail.
            assertTrue(client.shouldOverrideUrlLoading(web, base + "/h.mp4"));
            waitFor(() -> hits.size() == 1);
            Thread.sleep(300);
            assertTrue(client.shouldOverrideUrlLoading(web, base + "/v.mp4"));
            assertEquals(base + "/v.mp4", played());
            // Both the svtplay scheme and the https svtplay.se link fetch the play URL's document
            // and launch the player with its ios video reference.
            assertTrue(client.shouldOverrideUrlLoading(web, "svtplay://www.svtplay.se/app/android?play=" + base + "/j"));
            assertEquals("http://i.test/i.m3u8", played());
            assertTrue(client.shouldOverrideUrlLoading(web, "https://www.svtplay.se/app/android?play=" + base + "/j"));
            assertEquals("http://i.test/i.m3u8", played());
        } finally {
            srv.stop(0);
        }
    }

    @Test
    public void trackerScriptsGetAHarmlessScript() throws Exception {
        start();
        // Tracker script URLs, including one with an upper-case scheme, are answered with a stub
        // script body.
        for (String u : new String[] {"HTTP://connect.qq.com/widget/loader/loader.js", "http://m.ku6.com/api.php?op=follow_favorite&id=1"}) {
            assertEquals("var WTF;", StringUtils.readStream(client.shouldInterceptRequest(web, u).getData()));
        }
        // Another script on the same host is not intercepted; null lets the WebView fetch it
        // normally.
        assertNull(client.shouldInterceptRequest(web, "http://connect.qq.com/other.js"));
    }

    @Test
    public void hqItemTogglesPreferenceAndIconAndInjectsDetector() {
        start();
        // With no saved preference the HQ item starts checked.
        assertTrue(item(R.id.toggle_video_quality).isChecked());
        assertTrue(pick(R.id.toggle_video_quality));
        // Idling runs the posted work that saves the preference and refreshes the menu.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("AM_VIDEO_QUALITY_PREFERENCE", true));
        assertFalse(item(R.id.toggle_video_quality).isChecked());
        assertEquals(R.drawable.hq_disabled, shadowOf(item(R.id.toggle_video_quality).getIcon()).getCreatedFromResId());
        // Toggling reinjects the video detector script, which carries the internal server URL.
        assertTrue(sw.getLastEvaluatedJavascript().contains("AM_INTERNAL_SERVER_URL"));
        pick(R.id.toggle_video_quality);
        assertTrue(prefs().getBoolean("AM_VIDEO_QUALITY_PREFERENCE", false));
    }

    @Test
    public void cantPlaySendsTheReportAfterOk() {
        start();
        // Picking the item only opens a dialog; the report is sent after the positive button is
        // clicked.
        assertTrue(pick(R.id.report_cant_play));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The started activity is a chooser whose EXTRA_INTENT holds the actual ACTION_SEND
        // intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Both the title and the URL equal the default page string because only the default page
        // was loaded.
        assertTrue(text, text.contains("Title: " + home + "\nURL: " + home) && text.contains("On the Phone"));
    }

    @Test
    public void favouritesReachTheCloudAndToast() throws Exception {
        startCloud();
        start();
        assertTrue(pick(R.id.add_to_favorites));
        waitFor(() -> ShadowToast.showedToast(home + " was added to your favourites"));
        // The bookmark request sends the current URL as link and the page title as name.
        assertEquals(home, cloud.getBookmarkRequests().get(0).get("link"));
        assertEquals(home, cloud.getBookmarkRequests().get(0).get("name"));
    }

    @Test
    public void favouritesFailWhenTheCloudIsDownOrRefuses() throws Exception {
        // The cloud is not started yet, so the request fails and the failure toast appears.
        start();
        pick(R.id.add_to_favorites);
        waitFor(() -> ShadowToast.showedToast(home + " could not be added to your favourites"));
        startCloud();
        // After loadUrl(null) the page name is null, and the request fails even with the cloud
        // running; the toast prints the name as "null".
        web.loadUrl(null);
        pick(R.id.add_to_favorites);
        waitFor(() -> ShadowToast.showedToast("null could not be added to your favourites"));
    }

    @Test
    public void channelItemAndEventUrlsReachTheCloud() throws Exception {
        startCloud();
        start();
        assertTrue(pick(R.id.add_to_channel));
        waitFor(() -> ShadowToast.showedToast("Added \"" + home + "\" to your channel"));
        // The channel request carries the page name and URL, fixed from and type values, and this
        // app's package as app_id.
        assertEquals(Map.of("name", home, "url", home, "from", "web", "type", "html", "app_id", a.getPackageName()),
                cloud.getChannelRequests().get(0));
        // An ezcast event URL adds to the channel too, taking name, url, from and type from its
        // query string.
        assertTrue(client.shouldOverrideUrlLoading(web, "ezcast://event/ezchannel/add?name=N&url=u&from=f&type=t"));
        waitFor(() -> ShadowToast.showedToast("Added \"N\" to your channel"));
    }

    @Test
    public void mirrorItemStopsWithStandbyImageAndRestarts() throws Exception {
        byte[] standby = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.ezcast_startstreaming).readAllBytes();
        // Seeding a one-byte frame lets the test tell a real mirrored frame (longer than one byte)
        // from no mirroring.
        display().displayImage(new byte[] {1});
        start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(display().getLastFrame().length > 1);
        // Turning mirroring off saves false under web_mirrorstatus, the key for the default
        // category, and within two seconds the standby image is shown.
        pick(R.id.toggle_mirror);
        assertFalse(prefs().getBoolean("web_mirrorstatus", true));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertArrayEquals(standby, display().getLastFrame());
        // Turning it back on saves true and resumes mirroring, so the last frame is no longer the
        // standby image.
        pick(R.id.toggle_mirror);
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("web_mirrorstatus", false));
        assertFalse(Arrays.equals(standby, display().getLastFrame()));
    }

    @Test
    public void mirrorFollowsTheSavedChoiceOfItsCategory() {
        // The preference key is the category name with _mirrorstatus, so the ezchannel category
        // starts with mirroring off.
        prefs().edit().putBoolean("ezchannel_mirrorstatus", false).commit();
        display().displayImage(new byte[] {1});
        start("com.teltetix.MediaPlayerWindow.category", "ezchannel");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The seeded one-byte frame is still the last one, so nothing was mirrored or sent in two
        // seconds.
        assertEquals(1, display().getLastFrame().length);
        // The add-to-channel item is hidden when already viewing the ezchannel category.
        assertFalse(item(R.id.add_to_channel).isVisible());
    }

    /**
     * Native graphics mode makes drawing into the Bitmap produce real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sketchItemShowsAndHidesALayerDrawnByTouch() {
        start();
        ViewGroup root = (ViewGroup) a.findViewById(R.id.nav_bar).getParent();
        // The sketch layer is appended to the root, so it lands at index n.
        int n = root.getChildCount();
        assertTrue(pick(R.id.menu_sketch));
        View sketch = root.getChildAt(n);
        assertTrue(sketch instanceof SketchView);
        // A stroke from (5,5) to (50,60) passes through x=27 at y=5+22*55/45≈32, so (27,32) is
        // painted and (27,60), off the stroke, stays transparent.
        assertTrue(sketch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(sketch.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 50, 60, 0)));
        Bitmap bm = Bitmap.createBitmap(99, 99, Bitmap.Config.ARGB_8888);
        sketch.draw(new Canvas(bm));
        assertNotEquals(0, bm.getPixel(27, 32));
        assertEquals(0, bm.getPixel(27, 60));
        // Clicking the item's action view removes the layer, restoring the child count.
        item(R.id.menu_sketch).getActionView().performClick();
        assertEquals(n, root.getChildCount());
    }

    @Test
    public void ezboardHostRoleProxyScriptAndEnd() throws Exception {
        // The helper is a singleton, so its role is reset to keep earlier tests from leaking into
        // this one.
        EzBoardHelper.getInstance().reset();
        // The ezboardinfo extra is appended to the default page URL.
        start("ezboardinfo", "?board=7", "com.teltetix.MediaPlayerWindow.category", "ezboard");
        assertEquals(home + "?board=7", sw.getLastLoadedUrl());
        assertFalse(item(R.id.menu_sketch).isVisible());
        // A guest role evaluates nothing; only switching to host notifies the page through
        // handleAppRoleChanged.
        EzBoardHelper.getInstance().setRole("guest");
        assertNull(sw.getLastEvaluatedJavascript());
        EzBoardHelper.getInstance().setRole("host");
        assertEquals("EZBoardJSObject.handleAppRoleChanged('host')", sw.getLastEvaluatedJavascript());
        // Finishing the page load injects the ezboard_proxy raw script verbatim.
        client.onPageFinished(web, sw.getLastLoadedUrl());
        assertEquals(StringUtils.readStream(a.getResources().openRawResource(R.raw.ezboard_proxy)), sw.getLastEvaluatedJavascript());
        ((WebViewerFragment) sw.getJavascriptInterface("EZBoardProxy")).endEZBoard("done");
        // Calling endEZBoard through the EZBoardProxy interface finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void fileChooserResultGoesBackToThePage() {
        start();
        // Two chooser requests are made; opening the second completes the first callback with null
        // before any result arrives.
        Uri[][] got = new Uri[2][];
        boolean[] called = new boolean[2];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        for (int k = 0; k < 2; k++) {
            int n = k;
            assertTrue(sw.getWebChromeClient().onShowFileChooser(web, v -> { called[n] = true; got[n] = v; }, params));
        }
        assertTrue(called[0] && got[0] == null);
        // The first started-for-result entry belongs to the cancelled request and is discarded;
        // the second carries request code 100.
        shadowOf(a).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        // The RESULT_OK data is parsed by the Params shadow and delivered to the second callback
        // only.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertArrayEquals(new Uri[] {Uri.parse("content://f/1")}, got[1]);
    }

    @Test
    public void bufferingIndicatorAndBackWhileBuffering() throws Exception {
        start();
        // showProgressBar is called from a background thread, as a JavaScript bridge call would
        // be, and the visibility change applies only after the main looper is idled.
        Thread t = new Thread(((WebViewerFragment) sw.getJavascriptInterface("injectedObject"))::showProgressBar);
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        View indicator = a.findViewById(R.id.buffering_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Back while buffering hides the indicator and reloads the page rather than navigating
        // back.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        assertEquals(1, sw.getReloadInvocations());
        ((WebViewerFragment) sw.getJavascriptInterface("injectedObject")).endEZBoard("not a board");
        // Without an ezboard category, endEZBoard through injectedObject leaves the activity
        // running.
        assertFalse(a.isFinishing());
    }
}
