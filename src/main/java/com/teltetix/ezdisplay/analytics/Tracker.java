// Analytics stand-in: the app's analytics service is not part of this project, so events are only logged.
package com.teltetix.ezdisplay.analytics;

import com.teltetix.utils.Logger;

public class Tracker {

    public static void trackEvent(String category, String action, String label) {
        Logger.debug("Tracker", category + " / " + action + " / " + label);
    }
}
