package com.teltetix.iezvu.url.event;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.teltetix.iezvu.url.event.ezchannel.EzChannelAddEvent;

/**
 * The app's event URLs, which pages use to ask the app for an action:
 * "ezcast://event/&lt;name&gt;?&lt;parameters&gt;". The one event is
 * "ezcast://event/ezchannel/add?name=..&amp;url=..&amp;from=..&amp;type=.." (EzChannelAddEvent).
 */
public class EventUrl {

    private static final String PREFIX = "ezcast://event/";

    public static boolean isEventUrl(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /** Runs the event of the URL; false when it is no event URL or an unknown event. */
    public static boolean execute(Activity activity, String url) {
        if (!isEventUrl(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("/ezchannel/add".equals(uri.getPath())) {
            Bundle b = new Bundle();
            b.putString(EzChannelAddEvent.KEY_NAME, uri.getQueryParameter("name"));
            b.putString(EzChannelAddEvent.KEY_URL, uri.getQueryParameter("url"));
            b.putString(EzChannelAddEvent.KEY_FROM, uri.getQueryParameter("from"));
            b.putString(EzChannelAddEvent.KEY_TYPE, uri.getQueryParameter("type"));
            new EzChannelAddEvent(activity).execute(b);
            return true;
        }
        return false;
    }
}
