package com.teltetix.iezvu.delegate;

/** The display states a host gives to the web viewer. */
public interface StateProvider {
    boolean isFullScreen();
    boolean isImmersiveMode();
    boolean isMirrorOnByDefault();
    boolean isMirrorAllowed();
    boolean isNavBarEnabled();
    boolean isActionBarEnabled();
    boolean isExitButtonEnabled();
}
