package com.teltetix.iezvu.delegate;

/** Takes URLs the web viewer does not load itself (the app's event URLs). */
public interface UrlHandler {
    /** @return true when the URL was handled */
    boolean handleUrl(String url);
}
