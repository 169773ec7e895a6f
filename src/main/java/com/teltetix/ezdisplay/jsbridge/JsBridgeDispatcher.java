/*
 * Carries messages between native code and a page in a WebView in both directions. Native code
 * calls callHandler, which stores an optional reply handler under a generated callback id and
 * evaluates a script that hands the message to the page's WebViewJavascriptBridge object; the page
 * answers through handleMessageFromJs, which runs and then drops that reply handler. The page
 * sends requests through sendMessageFromJs, which dispatches them by name to handlers added with
 * registerHandler, passing a Callback that writes the answer back into the page.
 */
package com.teltetix.ezdisplay.jsbridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.teltetix.ezdisplay.script.JavaScriptHelper;
import com.teltetix.ezdisplay.util.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Communicate between Android and Web page using WebViewJavascriptBridge.
 */

public class JsBridgeDispatcher {
    /**
     * Implemented both by named request handlers and by one-shot reply handlers; data is the raw
     * string from the page, and jsCallback answers under the same callback id.
     */
    public interface MessageHandler {
        void handle(String data, Callback jsCallback);
    }

    /**
     * Non-static so its replies use the enclosing dispatcher's script helper, context and WebView;
     * each respond method builds an envelope with the callback id, escapes it for a single-quoted
     * JavaScript literal and passes it to _handlerCallbackFromJava.
     */
    public class Callback {
        private String callbackId;

        public Callback(String callbackId) {
            this.callbackId = callbackId;
        }

        public void respond(Map data) {
            Map response = new HashMap();
            response.put("callbackId", callbackId);
            response.put("type", "json");
            // The map is serialized first and stored as a string value, so responseData is
            // JSON-encoded twice, e.g. {"a":1} arrives as "{\"a\":1}".
            response.put("responseData", new Gson().toJson(data));

            String javascriptCommand = String.format("WebViewJavascriptBridge._handlerCallbackFromJava('%s')",
                    StringUtils.escapeString(new Gson().toJson(response).toString()));
            scriptHelper.evaluateScript(context, webView, javascriptCommand);
        }

        public void respondJson(JSONObject jsonObject) {
            Map data = new HashMap();
            data.put("callbackId", callbackId);
            data.put("type", "json");
            data.put("responseData", jsonObject.toString());

            String javascriptCommand = String.format("WebViewJavascriptBridge._handlerCallbackFromJava('%s')",
                    StringUtils.escapeString(new Gson().toJson(data).toString()));
            scriptHelper.evaluateScript(context, webView, javascriptCommand);

        }

        public void respondNull() {
            Map data = new HashMap();
            data.put("callbackId", callbackId);
            // No responseData key is added; the type "null" alone tells the page the answer is
            // empty.
            data.put("type", "null");

            String javascriptCommand = String.format("WebViewJavascriptBridge._handlerCallbackFromJava('%s')",
                    StringUtils.escapeString(new Gson().toJson(data).toString()));
            scriptHelper.evaluateScript(context, webView, javascriptCommand);

        }

        public void respondString(String data) {
            Map response = new HashMap();
            response.put("callbackId", callbackId);
            // Unlike the other variants no type key is set, so the page gets only the callback id
            // and the raw string.
            response.put("responseData", data);

            String javascriptCommand = String.format("WebViewJavascriptBridge._handlerCallbackFromJava('%s')",
                    StringUtils.escapeString(new Gson().toJson(response).toString()));
            scriptHelper.evaluateScript(context, webView, javascriptCommand);
        }
    }

    /**
     * Reply handlers keyed by callback id, waiting for the page to answer a callHandler call.
     */
    private Map<String, MessageHandler> callbacks = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap because JavascriptInterface methods run on a WebView background thread
     * while native code may register from another.
     */
    private Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Static, so ids stay unique across every dispatcher instance in the process.
     */
    private static AtomicInteger callbackCounter = new AtomicInteger(1);

    private JavaScriptHelper scriptHelper;
    private Context context = null;
    private WebView webView = null;

    public JsBridgeDispatcher(Context context, WebView webView) {
        scriptHelper = new JavaScriptHelper();

        this.webView = webView;
        this.context = context;
        // This name must match the JsBridgeDispatcher object called by the fallback script built
        // in callHandler.
        webView.addJavascriptInterface(this, "JsBridgeDispatcher");
    }


    public void registerHandler(String handlerName, MessageHandler handler) {
        // ConcurrentHashMap rejects null keys and values, so such calls are ignored.
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void callHandler(String callbackPrefix, String handlerName, String data, MessageHandler jsCallback) {
        if (callbackPrefix==null) {
            callbackPrefix = "default";
        }
        // With a null prefix the first id is "default_js_cb_1", the next "default_js_cb_2".
        String callbackId = callbackPrefix + "_js_cb_" + callbackCounter.getAndIncrement();
        Map message = new HashMap();
        message.put("handlerName", handlerName);
        message.put("data", data);
        message.put("callbackId", callbackId);
        String jsonMsg = StringUtils.escapeString(new Gson().toJson(message).toString());

        if (jsCallback != null) {
            callbacks.put(callbackId, jsCallback);
        }

        // If the page has no WebViewJavascriptBridge, the script calls straight back into
        // handleMessageFromJs with a null response, so the reply handler still runs once, with
        // null data.
        String scriptStr = String.format("if (window.WebViewJavascriptBridge) {WebViewJavascriptBridge._sendFromJava('%s');} else { JsBridgeDispatcher.handleMessageFromJs('%s', null);}",
                jsonMsg, callbackId);

        scriptHelper.evaluateScript(context, webView, scriptStr);
    }

    @JavascriptInterface
    public void handleMessageFromJs(String callbackId, String responseData) {
        Log.d("JsBridgeDispatcher", "handleMessageFromJs - callbackId: " + callbackId + " responseData: " + responseData);
        // A null id cannot be looked up, since ConcurrentHashMap rejects null keys.
        if (callbackId != null) {
            MessageHandler callback = callbacks.get(callbackId);
            if (callback != null) {
                callback.handle(responseData, new Callback(callbackId));
                // Removal makes each reply handler one-shot; a second answer for the same id only
                // logs.
                callbacks.remove(callbackId);
            } else {
                Log.d("JsBridgeDispatcher", "No dispatchable for callbackId: " + callbackId);
            }
        }
    }

    @JavascriptInterface
    public void sendMessageFromJs(String handlerName, String data, String callbackId) {

        // handlerName must be non-null, as ConcurrentHashMap.get throws on a null key; unknown
        // names only log, so the page gets no reply.
        MessageHandler handler = handlers.get(handlerName);

        if (handler != null) {
            handler.handle(data, new Callback(callbackId));
        } else {
            Log.e("JsBridgeDispatcher", "No register handler for " + handlerName);
        }
    }
}
