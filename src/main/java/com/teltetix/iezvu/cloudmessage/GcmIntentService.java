/*
 * Turns incoming cloud messages into a status-bar notification. onHandleIntent classifies each
 * intent with GoogleCloudMessaging, and only a plain message with non-empty extras reaches
 * NotificationPayload, which parses the "aps" JSON string into a title, a body and an optional tap
 * action. showNotification then posts that payload. Every intent, whatever its type, ends with
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.teltetix.iezvu.cloudmessage;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.teltetix.iezvu.activity.EZChannelActivity;
import com.teltetix.iezvu.activity.ShoppingHelpActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.optoma.hdcastpro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    private NotificationManager notificationManager;

	public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);        
        String messageType = gcm.getMessageType(intent);
        // Empty extras skip notification handling entirely; send-error and deleted message types
        // are recognised but do nothing.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The "aps" extra may be absent, in which case the payload keeps its empty title
                // and body and a blank notification is still posted.
                NotificationPayload payload = new NotificationPayload(extras.getString("aps"));
                showNotification(payload);
            }
        }
        // Runs after every branch, including empty extras, so the receiver's wakeful handling is
        // completed for each delivered intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(NotificationPayload payload) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(payload.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.getBody()))                
                .setContentText(payload.getBody());
    	    	
    	// Without a parsed action the notification has no tap target.
    	if (payload.getContentIntent() != null) {
    		mBuilder.setContentIntent(payload.getContentIntent());
    	}
    	// The fixed id 1 makes each new message replace the notification already shown rather than
    	// add another.
    	notificationManager.notify(1, mBuilder.build());
	}

	/**
	 * Reads JSON shaped as {"alert":{"title":...,"body":...,"action":{"type":...,"data":...}}} and
	 * builds the PendingIntent for a tap.
	 */
	private class NotificationPayload {
		private String title;
		private String body;
		private PendingIntent contentIntent;
    	
    	/**
    	 * Fields start empty so a null or malformed payload still yields usable values. Parsing
    	 * stops at the first missing key, so a payload with title and body but no "action" keeps
    	 * its text and has no content intent.
    	 */
    	public NotificationPayload(String aps) {
    		title = "";
    		body = "";
    		contentIntent = null;

    		if (aps != null) {
    			JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(aps);
					jsonobject = jsonobject.getJSONObject("alert");
					this.title = jsonobject.getString("title");
					this.body = jsonobject.getString("body");
					jsonobject = jsonobject.getJSONObject("action");
					this.parseAction(jsonobject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}

    	public String getTitle() {
    		return title;
    	}
    	
    	public String getBody() {
    		return body;
    	}

    	public PendingIntent getContentIntent() {
			return contentIntent;
		}

		/**
		 * Types are matched case-insensitively: "link" with a mailto scheme opens a VIEW intent,
		 * any other "link" data goes to ShoppingHelpActivity, and "ezchannel#link" goes to
		 * EZChannelActivity. Empty data or any other type leaves contentIntent null, and a missing
		 * "type" or "data" key is caught below.
		 */
		private void parseAction(JSONObject action) {
			try {
				if (action.getString("type").compareToIgnoreCase("link") == 0) {
					if (!(action.getString("data").isEmpty())) {
						Uri uri = Uri.parse(action.getString("data"));
						// A URI with no scheme yields null here and falls to the
						// ShoppingHelpActivity branch.
						if (uri.getScheme() != null && uri.getScheme().toLowerCase().startsWith("mailto")) {		
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier
							// PendingIntent, so the extras of the latest message are the ones
							// delivered.
							this.contentIntent = PendingIntent.getActivity(GcmIntentService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT); 		
						} else {
							Intent intent = new Intent(GcmIntentService.this, ShoppingHelpActivity.class);
							intent.putExtra("actions.ezcast.notification.intent,data", action.getString("data"));
							this.contentIntent = PendingIntent.getActivity(GcmIntentService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
						}
					}
				} else if (action.getString("type").compareToIgnoreCase("ezchannel#link") == 0) {
					if (!(action.getString("data").isEmpty())) {
						Intent intent = new Intent(GcmIntentService.this, EZChannelActivity.class);
						intent.putExtra("ezchannel.notify.intent.data.key", action.getString("data"));
						this.contentIntent = PendingIntent.getActivity(GcmIntentService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
}
