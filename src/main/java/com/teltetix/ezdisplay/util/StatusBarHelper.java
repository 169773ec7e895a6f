/*
 * Collapses the notification shade by calling a hidden StatusBarManager method through reflection.
 */
package com.teltetix.ezdisplay.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class StatusBarHelper {

    private static void invokeStatusBarMethod(Context context, String methodName)
    {
        try
        {
            //We get status bar
            Object statusBarService = context.getSystemService("statusbar");
            // Looked up by name because the class is not part of the public SDK.
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");

            Method statusBarMethod = statusBarManager.getMethod(methodName);
            statusBarMethod.invoke(statusBarService);
        }
        catch (Exception ex)
        {

            // Any failure in the lookup or the call is printed and ignored, so callers never see
            // an error.
            ex.printStackTrace();
        }
    }

    public static void collapseStatusBar(Context context)
    {
        // JELLY_BEAN and lower use "collapse"; later versions use "collapsePanels".
        String method = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN? "collapse": "collapsePanels";
        invokeStatusBarMethod(context, method);
    }

}
