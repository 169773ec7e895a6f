package com.teltetix.iezvu.devicehandler;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.optoma.hdcastpro.R;
import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.imp.NetworkDeviceInfo;
import com.teltetix.androidkit.ezcast.imp.ezdisplay.PigeonDeviceInfo;
import com.teltetix.ezdisplay.activity.WebViewerActivity;
import com.teltetix.ezdisplay.service.MediaPlayerGuideActivity;
import com.teltetix.ezdisplay.service.MediaPlayerWindow;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.demo.DemoDeviceInfo;
import com.teltetix.iezvu.video.VideoSelectActivity;
import com.teltetix.iezvu.wifiap.WifiApDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceHandlersTest {
    /**
     * Extra key under which the device is handed to VideoSelectActivity.
     */
    private static final String DEVICE = "com.teltetix.BaseEZCastActivity.device_info";
    private Activity parent;
    private DeviceInfo tv;
    private final DeviceInfo demo = DemoDeviceInfo.createDemoDevice();
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        parent = Robolectric.buildActivity(MediaPlayerGuideActivity.class).setup().get();
        tv = new PigeonDeviceInfo("tv", InetAddress.getByName("127.0.0.5"), null);
    }

    @After
    public void tearDown() {
        EzCastManager.getInstance().setConnectedDevice(DemoDeviceInfo.createDemoDevice());
    }

    @Test
    public void airDiskOpensTheConnectedDevicePageOrReportsFailure() {
        EzCastManager.getInstance().setConnectedDevice(tv);
        new AirDiskDeviceHandler().start(parent, 5, null, null, null);
        Intent web = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals("airdisk", web.getStringExtra("com.teltetix.MediaPlayerWindow.category"));
        ActivityController<WebViewerActivity> viewer = Robolectric.buildActivity(WebViewerActivity.class, web).setup();
        WebView page = viewer.get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.5/airdisk/", shadowOf(page).getLastLoadedUrl());
        // Runs the viewer through to destroy before the failure case starts.
        viewer.pause().stop().destroy();

        EzCastManager.getInstance().setConnectedDevice(demo);
        new AirDiskDeviceHandler().start(parent, 5, tv, null, null);
        assertNull(shadowOf(parent).getNextStartedActivityForResult());
        // On failure nothing is started and the reason is logged under the StartFailedHandler tag.
        assertEquals("start failed: no url for airdisk", ShadowLog.getLogsForTag("StartFailedHandler").get(0).msg);
    }

    @Test
    public void videoHandlerOpensVideoSelectWhichPlaysThePickedVideo() {
        VideoDeviceHandler handler = new VideoDeviceHandler();
        handler.start(parent, 1, tv, null, null);
        // Both this call and start with request code 1 open VideoSelectActivity with request code
        // 57748, so the code passed to start is not what is used.
        handler.startWithDefaults(parent, tv, null, null);
        for (int i = 0; i < 2; i++) {
            IntentForResult select = shadowOf(parent).getNextStartedActivityForResult();
            // Robolectric records a for-result start in both lists, so the plain list is drained
            // too, keeping the two in step for the next pass.
            shadowOf(parent).getNextStartedActivity();
            assertEquals(57748, select.requestCode);
            assertEquals(VideoSelectActivity.class.getName(), select.intent.getComponent().getClassName());
            // assertSame shows the very device object reaches the extra.
            assertSame(tv, select.intent.getParcelableExtra(DEVICE));
        }
        Uri video = Uri.parse("content://media/video/1");
        // Runs the picker once accepted and once cancelled; VideoSelectActivity finishes in both
        // cases.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            Intent intent = new Intent(parent, VideoSelectActivity.class).putExtra(DEVICE, tv);
            VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class, intent).setup().get();
            Intent pick = shadowOf(select).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("video/*", pick.getType());
            // Feeds a result back as if the user had picked the video.
            shadowOf(select).receiveResult(pick, result, new Intent().setData(video));
            Intent play = shadowOf(select).getNextStartedActivity();
            if (result == Activity.RESULT_OK) {
                assertEquals(MediaPlayerWindow.class.getName(), play.getComponent().getClassName());
                // The picked Uri goes on as the string media_url, together with the same device
                // object.
                assertEquals(video.toString(), play.getStringExtra("media_url"));
                assertSame(tv, play.getParcelableExtra("com.teltetix.remote.MediaPlayerWindow.device_info"));
            } else {
                // A cancelled pick starts no player.
                assertNull(play);
            }
            assertTrue(select.isFinishing());
        }
    }

    @Test
    public void wifiApTutorialShowsUntilConfirmedThenTheDialog() {
        WifiApDeviceHandler handler = new WifiApDeviceHandler();
        // The tutorial dialog has no wifiap_ssid field. Either of its buttons leads on to the SSID
        // dialog, but after the negative one the next start shows the tutorial again.
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            handler.start(parent, 0, demo, null, null);
            AlertDialog popUp = latestDialog();
            assertNull(popUp.findViewById(R.id.wifiap_ssid));
            popUp.getButton(button).performClick();
            assertNotNull(latestDialog().findViewById(R.id.wifiap_ssid));
        }
        // Once the tutorial has been confirmed with the positive button, a further start shows a
        // new SSID dialog directly.
        AlertDialog before = latestDialog();
        handler.start(parent, 0, demo, null, null);
        assertNotSame(before, latestDialog());
        assertNotNull(latestDialog().findViewById(R.id.wifiap_ssid));
    }

    @Test
    public void wifiApOutcomesReachTheListenerWithTheirToasts() {
        WifiApDeviceHandler handler = new WifiApDeviceHandler();
        handler.setListener(new WifiApDialogFragment.Listener() {
            public void onPrepare() { calls.append("prepare "); }
            public void onCancel() { calls.append("cancel "); }
            public void onDongleConnect() { calls.append("dongle "); }
            public void onFormatError() { calls.append("format "); }
        });
        // On the demo device a valid SSID with an empty password passes, calling onPrepare and
        // showing the prepare toast.
        assertEquals("prepare ", outcome(handler, demo, "home", "", BUTTON_POSITIVE));
        assertEquals(parent.getString(R.string.hotspot_prepare), ShadowToast.getTextOfLatestToast());
        // An empty SSID fails, as do a 7-character password and an 8-character password ending in
        // é, while 8 digits pass below.
        for (String[] bad : new String[][]{{"", "12345678"}, {"home", "1234567"}, {"home", "1234567\u00e9"}}) {
            assertEquals("format ", outcome(handler, demo, bad[0], bad[1], BUTTON_POSITIVE));
            assertEquals("SSID or Password format error", ShadowToast.getTextOfLatestToast());
        }
        // For the network device, prepare is followed by dongle connect, and the credentials are
        // sent to its message API as one JSON message.
        assertEquals("prepare dongle ", outcome(handler, tv, "home", "12345678", BUTTON_POSITIVE));
        assertEquals(parent.getString(R.string.hotspot_dongle_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("{\"ssid\":\"home\",\"password\":\"12345678\"}"),
                ((NetworkDeviceInfo.DeviceMessageApi) tv.getMessageApi()).getMessages());
        // Cancel must show no toast, checked by the toast count staying the same.
        int toasts = ShadowToast.shownToastCount();
        assertEquals("cancel ", outcome(handler, demo, "home", "", BUTTON_NEGATIVE));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private String outcome(WifiApDeviceHandler handler, DeviceInfo device, String ssid, String password, int button) {
        // Clears calls so that each outcome returns only its own listener calls.
        calls.setLength(0);
        handler.start(parent, 0, device, null, null);
        AlertDialog dialog = latestDialog();
        // A dialog without the SSID field is the tutorial, so it is confirmed first to reach the
        // SSID dialog.
        if (dialog.findViewById(R.id.wifiap_ssid) == null) {
            dialog.getButton(BUTTON_POSITIVE).performClick();
            dialog = latestDialog();
        }
        ((EditText) dialog.findViewById(R.id.wifiap_ssid)).setText(ssid);
        ((EditText) dialog.findViewById(R.id.wifiap_password)).setText(password);
        dialog.getButton(button).performClick();
        // Idles the looper so that listener calls posted by the click run before calls is read.
        ShadowLooper.idleMainLooper();
        return calls.toString();
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog shown through posted work exist before the latest one is
        // fetched.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
