/*
 * Shows the media player guide layout as a full-screen activity. The activity closes itself when
 * the user taps the guide view.
 */
package com.teltetix.ezdisplay.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.optoma.hdcastpro.R;

public class MediaPlayerGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_player_guide);
        findViewById(R.id.media_player_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
