/*
 * Holds one process-wide JsBridgeDispatcher and forwards sends and handler registrations to it.
 * init must run first, since before that every call is silently dropped; calling init again
 * replaces the dispatcher, leaving handlers and pending replies on the old one behind.
 */
package com.teltetix.ezdisplay.jsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class JsBridgeManager {
    private JsBridgeDispatcher dispatcher;

    private static JsBridgeManager instance = null;

    /**
     * Lazily created with double-checked locking so concurrent first calls share one instance.
     */
    public static JsBridgeManager getInstance() {
        if (instance==null) {
            synchronized (JsBridgeManager.class) {
                if (instance==null) {
                    instance = new JsBridgeManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, WebView webView) {
        dispatcher = new JsBridgeDispatcher(context, webView);
    }

    public void sendMessage(String prefix, String handlerName, String data, JsBridgeDispatcher.MessageHandler jsCallback) {
        Log.d("JsBridgeManager", "SharedMangaer sendMessage for " + prefix + " ");
        if (dispatcher != null) {
            dispatcher.callHandler(prefix, handlerName, data, jsCallback);
        }
    }

    public void sendMessage(String handlerName, String data, JsBridgeDispatcher.MessageHandler jsCallback) {
        // A null prefix makes the dispatcher use "default" in the callback id.
        sendMessage(null, handlerName, data, jsCallback);
    }

    public void registerHandler(String handlerName, JsBridgeDispatcher.MessageHandler handler) {
        if (dispatcher != null) {
            dispatcher.registerHandler(handlerName, handler);
        }
    }
}
