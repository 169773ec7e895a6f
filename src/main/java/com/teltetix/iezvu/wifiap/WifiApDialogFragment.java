/*
 * Dialog that collects a hotspot SSID and password. If a listener is set, the positive button
 * validates them and sends them as the JSON object {"ssid","password"} through the MessageApi of
 * the DeviceInfo in the fragment arguments. Bad input calls onFormatError. Good input calls
 * onPrepare, then onDongleConnect only when sendMessage returned true. A missing device, a missing
 * MessageApi or a false send leaves only onPrepare. The negative button calls onCancel.
 */
package com.teltetix.iezvu.wifiap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.optoma.hdcastpro.R;
import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.androidkit.ezcast.MessageApi;

/**
 * Asks the SSID and password of the phone's hotspot and checks their format: a bad format tells
 * onFormatError, a good one onPrepare, then hands them to the device as JSON through its
 * MessageApi and tells onDongleConnect when the device took them; the negative button tells onCancel.
 */
public class WifiApDialogFragment extends DialogFragment {

    public interface Listener {
        void onPrepare();

        void onCancel();

        void onDongleConnect();

        void onFormatError();
    }

    /**
     * Without a listener the OK button does nothing at all, not even validation.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent since the AlertDialog provides the container; the same view
        // is read back when OK is pressed.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.wifiap_dialog, null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.wifiap_title)
                .setView(view)
                .setPositiveButton(R.string.wifiap_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text is read as typed, without trimming, so spaces count toward the
                        // length limits.
                        String ssid = ((EditText) view.findViewById(R.id.wifiap_ssid)).getText().toString();
                        String password = ((EditText) view.findViewById(R.id.wifiap_password)).getText().toString();
                        connect(ssid, password);
                    }
                })
                .setNegativeButton(R.string.wifiap_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    private void connect(String ssid, String password) {
        if (listener == null) {
            return;
        }
        // The order is validate, then prepare, then send, so onPrepare is never called for bad
        // input.
        if (!isValid(ssid, password)) {
            listener.onFormatError();
            return;
        }
        // No arguments means no device: onPrepare is still called, but onDongleConnect never is.
        DeviceInfo device = getArguments() == null ? null : (DeviceInfo) getArguments().getParcelable("com.teltetix.wifiap.deviceinfobundle");
        listener.onPrepare();
        MessageApi messageApi = device == null ? null : device.getMessageApi();
        // Gson escapes quotes and backslashes in the values, so a password such as a"b stays one
        // JSON string.
        JsonObject hotspot = new JsonObject();
        hotspot.addProperty("ssid", ssid);
        hotspot.addProperty("password", password);
        if (messageApi != null && messageApi.sendMessage(hotspot.toString())) {
            listener.onDongleConnect();
        }
    }

    /** SSID of 1 to 32 characters; password empty or 8 to 63 printable ASCII characters. */
    private static boolean isValid(String ssid, String password) {
        // Counts Java chars: 1 to 32 passes, while 0 or 33 fails.
        if (ssid.length() < 1 || ssid.length() > 32) {
            return false;
        }
        // An empty password is accepted and skips the remaining checks.
        if (password.isEmpty()) {
            return true;
        }
        // For example, 7 chars fails, 8 and 63 pass, and 64 fails.
        if (password.length() < 8 || password.length() > 63) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Printable ASCII runs from 0x20, space, to 0x7e, tilde; a tab or an accented letter
            // fails.
            if (c < 0x20 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }
}
