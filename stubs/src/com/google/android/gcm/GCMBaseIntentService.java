// Stand-in for the GCM client's GCMBaseIntentService (com.google.android.gcm, served by no registry): a small
// working replacement written from the app's calls (net/weldabex/GCMIntentService.java).
//
// Google's push service is not rebuilt. A push is delivered by starting the app's GCMIntentService with
// the intent GCM would hand it:
//   action "com.google.android.c2dm.intent.RECEIVE", component <app package>.GCMIntentService,
//   String extras: "messagetype" (text, picture, group_text, group_picture, read_update, groupinvite,
//   broadcast, broadcast_reply) plus those the app reads for that type: sender, receiver, date, time,
//   messagevalue, sendername, messagedate, messagetime, regid, status, groupid, photo, lat, lon, dis.
// A registration is action "com.google.android.c2dm.intent.REGISTRATION" with extra "registration_id"
// (GCMRegistrar.register sends it), or extra "unregistered" (the old id), or extra "error" (the error id).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onUnregistered(Context context, String regId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			if (intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID) != null) {
				onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context, intent.getStringExtra("unregistered"));
			} else {
				// Every error goes straight to onError; GCM's class first passes
				// SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff.
				onError(context, intent.getStringExtra("error"));
			}
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			// Every RECEIVE intent reaches onMessage; GCM's class routes deleted_messages notices
			// to onDeletedMessages.
			onMessage(context, intent);
		}
	}
}
