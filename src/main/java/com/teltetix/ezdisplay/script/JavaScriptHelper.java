/*
 * Prepares and runs the JavaScript injected into the page. buildScript joins generated variable
 * declarations, the chosen Aiur script and three raw-resource scripts into one string;
 * selectAiurScript picks between a downloaded Aiur script and the one saved by saveAiurScript, or
 * a bundled default, by comparing their AM_JAVASCRIPT_VERSION values. evaluateScript runs any
 * script on the main thread, and the saved script lives in the "AiurPrefs" preferences under
 * "AiurScript".
 */
package com.teltetix.ezdisplay.script;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.teltetix.ezdisplay.util.StringUtils;
import com.optoma.hdcastpro.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper to manage JavaScript (AiurPage, bridge.js, etc) for web page
 */

public class JavaScriptHelper {
    /**
     * Bound to the main looper so scripts posted from JavascriptInterface callbacks or other
     * threads reach the WebView on the UI thread it requires.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public String extractProtocolVersion(String jsContent) {
        String detectedVersion = "";

        if (jsContent != null) {
            // Captures lazily up to the first semicolon, so "AM_JAVASCRIPT_VERSION : 12;" yields
            // "12"; with no match or null input the result is the empty string.
            Pattern regex = Pattern.compile("AM_JAVASCRIPT_VERSION\\s*:\\s*(.*?);");
            Matcher matcher = regex.matcher(jsContent);
            if (matcher.find()) {
                detectedVersion = matcher.group(1);
            }
        }

        return detectedVersion;
    }

    public String buildScript(Context context, String serverUrl, String aiurScript) {
        /* Helper script */
        String proxy = readProxyScript(context);
        String bridge = readBridgeScript(context);
        String bridgeHandlers = readBridgeHandlersScript(context);

        /* Generate Variables script */
        String settingVariables = StringUtils.buildJsVariables(buildVariables(serverUrl));
        // Declarations come first so the variables exist before the scripts that follow run.
        String script = settingVariables + aiurScript + bridge + bridgeHandlers + proxy;

        return script;
    }

    public void evaluateScript(final Context context, final WebView webView, final String script) {
        if (context==null || webView==null) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                // evaluateJavascript exists from KITKAT on; older versions run the script through
                // a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    webView.evaluateJavascript(script, null);
                else
                    webView.loadUrl("javascript:" + script);
            }
        });
    }

    private Map<String, Object> buildVariables(String serverUrl) {
        String locale;

        if (Locale.getDefault().toString() != null) {
            locale = Locale.getDefault().toString();
        } else {
            locale = "";
        }

        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("AM_INTERNAL_SERVER_URL", serverUrl);
        variables.put("AM_LOCALE", locale);
        // Stored as a String, so buildJsVariables emits it quoted: var AM_SUPPORT_CACHE="true";
        variables.put("AM_SUPPORT_CACHE", "true");

        return variables;
    }

    private String readRawResource(Context context, int resId) {
        String resourceText = null;

        try {
            resourceText = StringUtils.readStream(context.getResources().openRawResource(resId));
        } catch (IOException e) {
            // On failure null is returned in place of the script text.
            Log.e("JavaScriptHelper", "Failed to get script with exception: " + e.getMessage());
        }

        return resourceText;
    }

    private String readProxyScript(Context context) {
        return readRawResource(context, R.raw.proxy);
    }

    private String readBridgeScript(Context context) {
        return readRawResource(context, R.raw.bridge);
    }

    private String readBridgeHandlersScript(Context context) {
        return readRawResource(context, R.raw.bridge_handlers);
    }

    private String getCachedAiurScript(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "AiurPrefs", Context.MODE_PRIVATE);
        // The bundled script is read on every call, even when a saved one exists, because the
        // default argument is evaluated before getString runs.
        String lastScript = prefs.getString("AiurScript", readRawResource(context, R.raw.detect_dynamic_video));
        return lastScript;
    }

    public String selectAiurScript(Context context, String downloadedAiur) {
        String aiur;
        String cachedAiur = getCachedAiurScript(context);
        String cachedAiurVersion = extractProtocolVersion(cachedAiur);
        if (downloadedAiur != null) {
            Log.d("JavaScriptHelper", "downloadedAiur: " + downloadedAiur.length());
            String downloadedAiurVersion = extractProtocolVersion(downloadedAiur);

            // Versions are compared lexicographically as strings; the download wins on a tie or a
            // greater value, e.g. cached "2" and downloaded "3", or a cached script without a
            // version, whose empty string sorts before any other.
            if (downloadedAiurVersion != null && cachedAiurVersion != null && cachedAiurVersion.compareTo(downloadedAiurVersion) <= 0) {
                aiur = downloadedAiur;
                Log.d("JavaScriptHelper", "Apply downloaded version: " + downloadedAiurVersion);
            } else {
                aiur = cachedAiur;
                Log.d("JavaScriptHelper", "Apply raw version: " + cachedAiurVersion);
            }
        } else {
            aiur = cachedAiur;
            Log.d("JavaScriptHelper", "No download aiur. Apply raw version: " + cachedAiurVersion);
        }

        return aiur;
    }

    public void saveAiurScript(Context context, String aiurScript) {
        SharedPreferences prefs = context.getSharedPreferences(
                "AiurPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AiurScript", aiurScript);
        // commit writes synchronously, so the script is stored before the call returns.
        editor.commit();
    }
}
