/*
 * Launches MediaPlayerGuideActivity through full setup and checks that a click on the
 * media_player_guide view finishes it; performClick returning true shows a click listener is
 * attached.
 */
package com.teltetix.ezdisplay.service;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.optoma.hdcastpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerGuideActivityTest {
    @Test
    public void guideShowsAndATapClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerGuideActivity.class);
        Activity guide = Robolectric.buildActivity(MediaPlayerGuideActivity.class, intent).setup().get();
        assertFalse(guide.isFinishing());
        assertTrue(guide.findViewById(R.id.media_player_guide).performClick());
        assertTrue(guide.isFinishing());
    }
}
