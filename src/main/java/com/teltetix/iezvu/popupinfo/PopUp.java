/*
 * Tutorial dialog that steps through the image resources stored in its fragment arguments. A
 * once-only flag per caller-given tag is kept in the "popup_info" shared preferences. shouldShow
 * and markShown are separate static and instance calls, and the dialog never sets the flag on its
 * own. Tapping the image advances cyclically. Confirm calls onConfirm, and close calls onClose
 * with the button's which value.
 */
package com.teltetix.iezvu.popupinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.optoma.hdcastpro.R;

/**
 * A tutorial: shows its images one after another (a tap on the image shows the next one).
 * Confirming tells Listener.onConfirm, closing tells Listener.onClose with the button id.
 */
public class PopUp extends DialogFragment {
    /**
     * Preferences file holding one boolean per tag; true means the tutorial was already shown.
     */
    private static final String PREFS = "popup_info";
    private static final String ARG_IMAGES = "images";

    public interface Listener {
        void onConfirm();

        void onClose(int id);
    }

    private Listener listener;
    /**
     * Position of the shown image; it is not written to savedInstanceState.
     */
    private int index;

    /**
     * The framework recreates the fragment through this empty constructor; the images survive
     * because they live in the arguments, not in a field.
     */
    public PopUp() {
    }

    public PopUp(int[] images) {
        Bundle args = new Bundle();
        args.putIntArray(ARG_IMAGES, images);
        setArguments(args);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** True until markShown was called for this tag. */
    public static boolean shouldShow(Context context, String tag) {
        // A missing key defaults to false, so a tag never marked still shows.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(tag, false);
    }

    public void markShown(Context context, String tag) {
        // apply() writes to disk asynchronously but updates the in-memory value at once, so
        // shouldShow sees it immediately.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(tag, true).apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With null arguments or no array the dialog shows an empty image view with no tap
        // handler.
        final int[] images = getArguments() == null ? null : getArguments().getIntArray(ARG_IMAGES);
        final ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        if (images != null && images.length > 0) {
            imageView.setImageResource(images[0]);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps around: with three images, successive taps show index 1, 2, then 0
                    // again.
                    index = (index + 1) % images.length;
                    imageView.setImageResource(images[index]);
                }
            });
        }
        return new AlertDialog.Builder(getActivity())
                .setView(imageView)
                .setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.popup_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the negative button's id, DialogInterface.BUTTON_NEGATIVE,
                            // which is -2.
                            listener.onClose(which);
                        }
                    }
                })
                .create();
    }
}
