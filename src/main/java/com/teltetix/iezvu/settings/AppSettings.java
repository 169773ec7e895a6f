package com.teltetix.iezvu.settings;

/** The app's settings. */
public class AppSettings {
    /** The tutorial setting; it is on. */
    public static boolean isTutorialEnabled() {
        return true;
    }
}
