/*
 * Sends a standby JPEG from a raw resource to the current streaming session unless H.264 streaming
 * is configured or active, or screen capture is active.
 */
package com.teltetix.ezdisplay.util;

import android.content.Context;

import com.teltetix.ezdisplay.activity.ActivityHelper;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.media.streaming.StreamingTypes;
import com.optoma.hdcastpro.R;

import java.io.InputStream;

public class StandbyStreamStarter {
    public static void startStandbyStreaming(Context context)
    {

        // All three must hold: the configured mode is not H264_STREAMING, and the current mode is
        // neither H264_STREAMING nor CAPTURE.
        if (EzCastManager.getInstance().getStreamingSession().getStreamMode() != StreamingTypes.StreamMode.H264_STREAMING &&
                EzCastManager.getInstance().getStreamingSession().getCurrentStreamMode() !=StreamingTypes.StreamMode.H264_STREAMING &&
                EzCastManager.getInstance().getStreamingSession().getCurrentStreamMode() !=StreamingTypes.StreamMode.CAPTURE)
        {

            InputStream jpgData = ActivityHelper.openImageStream(context, R.raw.ezcast_startstreaming, "adverImage",
                                                   "com.teltetix.remote.WifiDisplayFragment.standByImageResID");
            EzCastManager.getInstance().getStreamingSession().sendImage(jpgData, 0L);

        }
    }
}
