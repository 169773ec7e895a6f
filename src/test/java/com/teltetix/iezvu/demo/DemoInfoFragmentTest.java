/*
 * Checks that DemoInfoFragment shows the demo_info text and reports taps on its more button to a
 * host activity implementing MoreButtonListener. It also checks that a host without that interface
 * can still be clicked without failing. Host counts callbacks in more, so one click must give
 * exactly one call.
 */
package com.teltetix.iezvu.demo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.optoma.hdcastpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoInfoFragmentTest {
    public static class Host extends Activity implements DemoInfoFragment.MoreButtonListener {
        int more;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // commitNow attaches the fragment synchronously, so its views exist once setup
            // returns.
            getFragmentManager().beginTransaction().add(android.R.id.content, new DemoInfoFragment()).commitNow();
        }

        @Override
        public void onMoreClicked() {
            more++;
        }
    }

    @Test
    public void moreReachesTheListeningActivity() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertEquals(host.getString(R.string.demo_info), ((TextView) host.findViewById(R.id.demo_info_text)).getText().toString());
        host.findViewById(R.id.more_button).performClick();
        assertEquals(1, host.more);
    }

    @Test
    public void moreWithoutListenerDoesNothing() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        plain.getFragmentManager().beginTransaction().add(android.R.id.content, new DemoInfoFragment()).commitNow();
        // performClick returns true because a click listener is attached, even though no activity
        // listener receives it.
        assertTrue(plain.findViewById(R.id.more_button).performClick());
    }
}
