/*
 * Asks the user to confirm before sharing a report about a page that will not play. The
 * constructor captures the activity, page title, URL and device. show builds an OK/Cancel dialog,
 * and only OK calls sendReport. sendReport puts the details into a plain-text ACTION_SEND intent
 * and opens a chooser, so the user picks the app that sends it.
 */
package com.teltetix.ezdisplay.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.optoma.hdcastpro.R;

/** Asks the user to confirm, then sends a "can't play" report (page title, URL, device) with ACTION_SEND. */
public class ReportIssueDialog {

    private final Activity activity;
    private final String title;
    private final String url;
    private final DeviceInfo device;

    public ReportIssueDialog(Activity activity, String title, String url, DeviceInfo device) {
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.device = device;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.web_report_issue_title)
                .setMessage(R.string.web_report_issue_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void sendReport() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.web_report_issue_title));
        // The text has three lines. A null title or URL appears as the word "null", and a null
        // device leaves the Device line empty.
        intent.putExtra(Intent.EXTRA_TEXT, "Title: " + title + "\nURL: " + url
                + "\nDevice: " + (device != null ? device.getName() : ""));
        // The chooser is shown even when a default app for text/plain exists.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.web_report_issue_title)));
    }
}
