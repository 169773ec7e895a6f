package com.teltetix.ezdisplay.activity;

/** A screen that may take the back key before its activity does. */
public interface BackPressHandler {
    /** @return true when the press was handled */
    boolean handleBackPressed();
}
