/*
 * Robolectric test that resolves the launcher activity through the package manager and drives it
 * through its start-up lifecycle. It checks that the web view loaded the default page string and
 * that the nav bar, URL field, video-quality menu item and action bar exist. It then prints a text
 * tree of the screen and the menu titles to standard output before tearing the activity down.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.optoma.hdcastpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app through the manifest's launcher intent, as the README's start command does, and
 * prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheWebViewerOnTheDefaultPage() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first match; get(0) throws IndexOutOfBoundsException if the manifest declares
        // no launcher activity.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The class comes from the manifest entry; asSubclass throws ClassCastException if it is
        // not an Activity.
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // An explicit component, so the built activity receives the same launcher intent.
        launch.setClassName(context, info.activityInfo.name);

        // setup() runs create, start, post-create, resume and visible, so the options menu exists
        // afterwards.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, launch).setup();
        Activity activity = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Menu menu = shadow.getOptionsMenu();

        WebView webView = activity.findViewById(R.id.webView);
        // The shadow records the last URL passed to loadUrl; it is compared with the resource
        // string, not a literal address.
        assertEquals(activity.getString(R.string.default_web_page), Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
        assertNotNull(activity.findViewById(R.id.urlText));
        assertNotNull(menu.findItem(R.id.toggle_video_quality));
        assertTrue(activity.getActionBar().isShowing());

        // Output starts with the activity class name and title, followed by the indented view tree
        // and a Menu line.
        StringBuilder screen = new StringBuilder("Screen: " + start.getSimpleName() + " (" + activity.getTitle() + ")\n");
        describe(activity.findViewById(android.R.id.content), "  ", screen);
        screen.append("  Menu:");
        // Hidden items are still listed, with "(hidden)" appended.
        for (int i = 0; i < menu.size(); i++) {
            screen.append(" [").append(menu.getItem(i).getTitle()).append(menu.getItem(i).isVisible() ? "" : " (hidden)").append("]");
        }
        System.out.println(screen);
        // Runs the remaining lifecycle steps so the activity is destroyed before the next test.
        controller.pause().stop().destroy();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A GONE view and its whole subtree are skipped, while INVISIBLE views are kept and marked
        // hidden.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName gives the id's name, for example "#webView".
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            // A view without a hint prints hint="null", since appending a null CharSequence writes
            // "null".
            out.append(" text=\"").append(((TextView) view).getText()).append("\" hint=\"").append(((TextView) view).getHint()).append("\"");
        }
        if (view instanceof WebView) {
            out.append(" url=").append(Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(" (hidden)");
        }
        out.append("\n");
        if (view instanceof ViewGroup) {
            // Each level adds two spaces: the content view at two spaces, its children at four.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
