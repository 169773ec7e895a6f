/*
 * Stores three boolean flags about mirroring in one private preferences file: the last mirror
 * status, whether the user started mirroring, and whether a wired connection is up. Setters skip a
 * null context and write with commit, so the value is on disk before they return; getters need a
 * non-null context and report false for a flag never written.
 */
package com.teltetix.ezdisplay.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MirrorPreferences {

    public static void setMirrorStatus(Context context, boolean mirror) {
        if (context != null) {
            // The file name and keys must match those in the getters; renaming either makes stored
            // values unreachable.
            SharedPreferences settings = context.getSharedPreferences("ezcast last mirror preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("mirror status", mirror);
            editor.commit();
        }
    }

    /**
     * Returns a boxed Boolean that is false, never null, when nothing was stored.
     */
    public static Boolean getMirrorStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ezcast last mirror preference", Context.MODE_PRIVATE);
        return settings.getBoolean("mirror status", false);
    }

    public static void setUserTriggeredMirror(Context context, boolean mirror) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("ezcast last mirror preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("user.trigger.mirror.status", mirror);
            editor.commit();
        }
    }

    public static Boolean isUserTriggeredMirror(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ezcast last mirror preference", Context.MODE_PRIVATE);
        return settings.getBoolean("user.trigger.mirror.status", false);
    }

    public static void setWireConnected(Context context, boolean isWireConnected) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("ezcast last mirror preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("wire is already connected", isWireConnected);
            editor.commit();
        }
    }

    public static Boolean isWireConnected(Context context) {
        SharedPreferences settings = context.getSharedPreferences("ezcast last mirror preference", Context.MODE_PRIVATE);
        return settings.getBoolean("wire is already connected", false);
    }
}
