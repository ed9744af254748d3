/*
 * Handles push messages by their messagetype extra, appending records to the histories StaticVar
 * holds as JSON arrays (JA for text and picture messages and their read status, JG for group
 * messages, JR for broadcast replies), saving each as text through StaticVar.saveStr, and raising
 * a notification for some types. onMessage first stores the intent in the shared static
 * currentIntent and loads any history that is still null, then runs every type test in order.
 * Picture types start a FileDowload with this service as listener and join its thread, so
 * processResult, run on that thread, stores the record before onMessage goes on. onRegistered
 * sends the registration id and the saved phone number to the server through Async.
 */
package net.weldabex;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService implements ConnectionResult {
	private static final String logTag = "GCM Android : GCMIntentService";
	/**
	 * Holds the last received intent. Activities opened from notifications read their extras from
	 * it, so a newer message replaces what they see; processResult reads it before the next push.
	 */
	public static Intent currentIntent = null;
	private static NotificationManager notificationManager = null;
	/**
	 * Same object as this, passed to Async in onRegistered as the result listener.
	 */
	final ConnectionResult self = this;

	public GCMIntentService() {
		super(Config.SENDER_ID);
	}

	/**
	 * Reads each provider's last known fix without requesting a new one, and keeps the smallest
	 * accuracy radius; e.g. gps at 20 m beats network at 500 m, and a tie keeps the earlier
	 * provider because the test is strict. Returns null when no provider has a fix.
	 */
	private Location findMostAccurateLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getAllProviders();

		Location bestLocation = null;
		float bestAccuracy = Float.MAX_VALUE;

		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);

			if (location != null) {
				float accuracy = location.getAccuracy();
				location.getTime();

				if (accuracy < bestAccuracy) {
					bestLocation = location;
					bestAccuracy = accuracy;
				}
			}
		}
		return bestLocation;
	}

	/**
	 * Returns the result of the first call that finds a fix, after up to 101 calls; it can still
	 * be null, which onMessage answers with BackgroundService.Staticlocation.
	 */
	public Location getLocation() {
		LocationManager lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		lm.getBestProvider(new Criteria(), false);
		Location loc = findMostAccurateLocation();
		for (int i = 0; i < 100; i++) {
			loc = findMostAccurateLocation();
			if (loc != null)
				break;
		}
		try {
			Double lat = loc.getLatitude();
			Double lon = loc.getLongitude();
		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
		return loc;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Set before any branch, because processResult builds picture records from currentIntent's
		// extras, not from this intent.
		currentIntent = intent;
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		// Each history is loaded from saved text only when its static is still null; missing or
		// unparsable text gives an empty array, so the appends below need no null check.
		if (StaticVar.JA == null) {
			try {
				String messages = StaticVar.getStr(this, "messages");
				StaticVar.JA = new JSONArray(messages);
			} catch (Exception e) {
				StaticVar.JA = new JSONArray();
			}
		}

		if (StaticVar.JG == null) {
			try {
				String groupmessages = StaticVar.getStr(this, "JG");
				StaticVar.JG = new JSONArray(groupmessages);
			} catch (Exception e) {
				StaticVar.JG = new JSONArray();
			}
		}

		if (StaticVar.JR == null) {
			try {
				String messages = StaticVar.getStr(this, "JR");
				StaticVar.JR = new JSONArray(messages);
			} catch (Exception e) {
				StaticVar.JR = new JSONArray();
			}
		}

		// One try covers every type test: if one throws, for example because getStringExtra
		// returns null for a missing messagetype or sendername, the remaining tests are skipped
		// but the final save below still runs.
		try {
			// & evaluates both sides, so the broadcast_enabled setting is read for every message;
			// only a broadcast with the setting yes goes on.
			if (intent.getStringExtra("messagetype").equalsIgnoreCase("broadcast") & StaticVar.getStr(this, "broadcast_enabled").equalsIgnoreCase("yes")) {
				Location loc = getLocation();
				if (loc == null) {
					loc = BackgroundService.Staticlocation;
				}
				if (loc != null) {
					Double myLatitude = loc.getLatitude();
					Double myLongitude = loc.getLongitude();
					Double bro_lon = Double.parseDouble(GCMIntentService.currentIntent.getStringExtra("lon"));
					Double bro_lat = Double.parseDouble(GCMIntentService.currentIntent.getStringExtra("lat"));
					Double bro_dis = Double.parseDouble(GCMIntentService.currentIntent.getStringExtra("dis"));
					// Approximate distance in km between this device and the broadcast origin
					double dist = Math.sqrt((myLatitude - bro_lat) * (111.12 * (myLatitude - bro_lat) * 111.12) + (myLongitude - bro_lon) * (111.12 * (myLongitude - bro_lon) * Math.cos(Math.toRadians(bro_lat)) * 111.12) * Math.cos(Math.toRadians(bro_lat)));
					// The formula equals sqrt((111.12·Δlat)² + (111.12·Δlon·cos lat)²) with lat
					// taken from the broadcast; e.g. Δlat 0.01 and Δlon 0 give 1.1112, so a dis of
					// 2 notifies and a dis of 1 does not.
					if (dist < bro_dis) {
						Intent resultintent = new Intent(this, BroadcastReply.class);
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

						stackBuilder.addParentStack(BroadcastReply.class);
						stackBuilder.addNextIntent(resultintent);
						PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(2130838482).setContentTitle("Lily").setAutoCancel(true).setContentText("New broadcast message").setContentIntent(resultPendingIntent);

						// cancelAll clears this app's earlier notifications first, so only the
						// newest one stays; broadcasts and group invitations both use id 10,
						// replies 11 and texts 12.
						notificationManager.cancelAll();
						notificationManager.notify(10, mBuilder.build());
						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						GCMIntentService.currentIntent = intent;
						v.vibrate(800);
					}
				}
			}

			if (intent.getStringExtra("messagetype").equalsIgnoreCase("broadcast_reply")) {
				Intent resultintent = new Intent(this, ReplyMessages.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

				// Adds the back stack for the Intent (but not the Intent
				// itself)
				stackBuilder.addParentStack(ReplyMessages.class);

				stackBuilder.addNextIntent(resultintent);
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(2130838482).setContentTitle("Lily").setAutoCancel(true).setContentText("New broadcast reply").setContentIntent(resultPendingIntent);

				notificationManager.cancelAll();
				notificationManager.notify(11, mBuilder.build());
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				GCMIntentService.currentIntent = intent;
				v.vibrate(800);
				GCMIntentService.currentIntent = intent;
				// JR is reparsed from saved text rather than appended to the copy already in
				// memory, so the reply joins whatever was last persisted; a parse failure starts
				// an empty list.
				String broadcastreply = StaticVar.getStr(this, "JR");

				try {
					StaticVar.JR = new JSONArray(broadcastreply);
				} catch (JSONException e) {
					StaticVar.JR = new JSONArray();
					e.printStackTrace();
				}

				Gson gson = new Gson();

				// A broadcast reply keeps the sender's regid in the last field, where text and
				// picture records store "0".
				messagepojo packet = new messagepojo(GCMIntentService.currentIntent.getStringExtra("sender"), GCMIntentService.currentIntent.getStringExtra("receiver"), "broadcast_reply", GCMIntentService.currentIntent.getStringExtra("date"), GCMIntentService.currentIntent.getStringExtra("time"), GCMIntentService.currentIntent.getStringExtra("messagevalue"), "unread", GCMIntentService.currentIntent.getStringExtra("regid"));
				String json = gson.toJson(packet);
				try {
					StaticVar.JR.put(new JSONObject(json));
				} catch (JSONException e) {
					Log.e("Lily", Log.getStackTraceString(e));
				}

				StaticVar.saveStr(this, "JR", StaticVar.JR.toString());
			}

			if (intent.getStringExtra("messagetype").equalsIgnoreCase("read_update")) {
				String sender = intent.getStringExtra("sender");
				String messagedate = intent.getStringExtra("messagedate");
				String messagetime = intent.getStringExtra("messagetime");
				boolean readstatus = false;
				// Walks from newest to oldest. Once an entry with the given messagedate and messagetime is found,
				// it and every older entry whose receiver equals the sender are marked read.
				for (int i = StaticVar.JA.length() - 1; i >= 0; i--) {

					if (StaticVar.JA.getJSONObject(i).getString("messagedate").equalsIgnoreCase(messagedate) & StaticVar.JA.getJSONObject(i).getString("messagetime").equalsIgnoreCase(messagetime)) {
						readstatus = true;
					}
					// Example: for three entries sent to this sender with the match on the middle
					// one, the newest stays as it was while the middle and oldest become read.
					// getString throws on an entry missing any of the three keys, which ends this
					// pass and the later type tests.
					if (readstatus == true & StaticVar.JA.getJSONObject(i).getString("receiver").equalsIgnoreCase(sender)) {
						StaticVar.JA.getJSONObject(i).put("messagestatus", "read");
					}
				}

				try {
					StaticVar.saveStr(this, "messages", StaticVar.JA.toString());
				} catch (Exception e) {
					Log.e("Lily", Log.getStackTraceString(e));
				}
			}

			if (intent.getStringExtra("messagetype").equalsIgnoreCase("text")) {
				Gson gson = new Gson();
				messagepojo packet = new messagepojo(intent.getStringExtra("sender"), intent.getStringExtra("receiver"), "text", intent.getStringExtra("date"), intent.getStringExtra("time"), intent.getStringExtra("messagevalue"), "unread", "0");
				String json = gson.toJson(packet);
				try {
					for (int i = 0; i < StaticVar.JA.length(); i++) {
						try {
							if (StaticVar.JA.getJSONObject(i).getString("sender").equalsIgnoreCase(intent.getStringExtra("sender"))) {
							}
						} catch (Exception e) {
							Log.e("Lily", Log.getStackTraceString(e));
						}

					}
					// The message is appended and saved before the notification decision, so it is
					// kept whether or not one is shown.
					StaticVar.JA.put(new JSONObject(json));
					StaticVar.saveStr(this, "messages", StaticVar.JA.toString());

				} catch (JSONException e) {
					Log.e("Lily", Log.getStackTraceString(e));
				}
				boolean contact_present = false;
				for (int i = 0; i < StaticVar.ListSorted.size(); i++) {
					if (StaticVar.ListSorted.get(i).get("artist").equalsIgnoreCase(intent.getStringExtra("sender"))) {
						contact_present = true;
					}
				}
				// After this flip, contact_present is true when no ListSorted entry has an artist
				// equal to the sender, ignoring case.
				if (contact_present == false) {
					contact_present = true;
				} else {
					contact_present = false;
				}
				// MessageNonContacts is notified only when that holds, the message_fromnoncontact
				// setting is yes and ListSorted has entries.
				if ((StaticVar.getStr(this, "message_fromnoncontact").equalsIgnoreCase("yes") & contact_present) & StaticVar.ListSorted.size() > 0) {
					GCMIntentService.currentIntent = intent;
					try {

						Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
						Intent resultintent = new Intent(this, MessageNonContacts.class);
						TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
						stackBuilder.addParentStack(MessageNonContacts.class);
						stackBuilder.addNextIntent(resultintent);
						PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(2130838482).setContentTitle("Lily").setAutoCancel(true).setContentText("Message from " + intent.getStringExtra("sender")).setContentIntent(resultPendingIntent);

						notificationManager.cancelAll();
						notificationManager.notify(12, mBuilder.build());
						v.vibrate(800);
					} catch (Exception e) {
					}
				}

			}

			boolean group_text = intent.getStringExtra("messagetype").equalsIgnoreCase("group_text");
			// Group texts whose sender equals the saved myphonenumber are skipped; an empty
			// sendername falls back to the sender number.
			if (!intent.getStringExtra("sender").equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber")) & group_text) {
				String username = intent.getStringExtra("sendername");
				if (username.length() == 0) {
					username = intent.getStringExtra("sender");
				}
				Gson gson = new Gson();
				// Group records take their date and time from the messagedate and messagetime
				// extras, while text records use date and time.
				messagepojo packet = new messagepojo(username, intent.getStringExtra("receiver"), "group_text", intent.getStringExtra("messagedate"), intent.getStringExtra("messagetime"), intent.getStringExtra("messagevalue"), "unread", "0");
				String json = gson.toJson(packet);
				try {
					StaticVar.JG.put(new JSONObject(json));
					StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
				} catch (Exception e) {
					Log.e("Lily", Log.getStackTraceString(e));
				}
			}

			if (intent.getStringExtra("messagetype").equalsIgnoreCase("picture")) {
				// The record is stored later, in processResult("download_pic") on the download's
				// thread, from currentIntent; waiting for the download here means currentIntent is
				// still this push's then, and the next push is handled after it.
				FileDowload fd = new FileDowload("https://chat-server.example/images/" + intent.getStringExtra("messagevalue"), intent.getStringExtra("messagevalue"), this, null, this, null, "download_pic");
				// If every download attempt fails, FileDowload returns without calling
				// processResult, and if a file of that name is already cached or marked saved it
				// takes its cached branch without calling it either; in both cases no record is
				// stored for this push.
				fd.worker.join();
			}

			boolean group_pic = intent.getStringExtra("messagetype").equalsIgnoreCase("group_picture");
			// Same sender filter as group text; the record is built in processResult under
			// download_grouppic while this thread waits in join.
			if (!intent.getStringExtra("sender").equalsIgnoreCase(StaticVar.getStr(this, "myphonenumber")) & group_pic) {
				FileDowload fd = new FileDowload("https://chat-server.example/images/" + intent.getStringExtra("messagevalue"), intent.getStringExtra("messagevalue"), this, null, this, null, "download_grouppic");
				fd.worker.join();
			}

			if (intent.getStringExtra("messagetype").equalsIgnoreCase("groupinvite")) {
				Intent resultintent = new Intent(this, GroupApproval.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
				// Adds the back stack for the Intent (but not the Intent
				// itself)
				stackBuilder.addParentStack(GroupApproval.class);
				stackBuilder.addNextIntent(resultintent);
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(2130838482).setContentTitle("Lily").setAutoCancel(true).setContentText("New group invitation").setContentIntent(resultPendingIntent);
				notificationManager.cancelAll();
				// GroupApproval builds its text from currentIntent's sender and status extras.
				notificationManager.notify(10, mBuilder.build());
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				GCMIntentService.currentIntent = intent;
				v.vibrate(800);
			}

		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
		// Runs after every message, even when a branch threw, writing JA and JG back; JR is saved
		// only inside the broadcast_reply branch.
		try {
			StaticVar.saveStr(this, "messages", StaticVar.JA.toString());
			StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
		} catch (Exception e) {
		}

	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(logTag, "onError, errorId=" + errorId);

	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i(logTag, "onRegistered, registrationId=" + regId);
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("phone", StaticVar.getStr(this, "myphonenumber")));
		params.add(new BasicNameValuePair("regid", regId));
		// The server is sent the saved phone number with the new registration id; save_profile is
		// the tag that processResult's first branch handles.
		new Async(self, params, "save_profile", "https://chat-server.example/php/saveregid.php");
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(logTag, "onUnregistered, registrationId=" + regId);

	}

	@Override
	public void processResult(String result, String pagename) {
		if (pagename.equalsIgnoreCase("save_profile")) {

			StaticVar.saveStr(CustomizedListView.ctx, "profile", result);
		}

		if (pagename.equalsIgnoreCase("download_pic")) {
			Gson gson = new Gson();
			messagepojo packet = new messagepojo(currentIntent.getStringExtra("sender"), currentIntent.getStringExtra("receiver"), "picture", currentIntent.getStringExtra("date"), currentIntent.getStringExtra("time"), currentIntent.getStringExtra("messagevalue"), "unread", "0");
			String json = gson.toJson(packet);
			try {
				StaticVar.JA.put(new JSONObject(json));
				StaticVar.saveStr(this, "messages", StaticVar.JA.toString());
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}
		}

		if (pagename.equalsIgnoreCase("download_grouppic")) {
			String username = currentIntent.getStringExtra("sendername");
			if (username.length() == 0) {
				username = currentIntent.getStringExtra("sender");
			}

			Gson gson = new Gson();
			messagepojo packet = new messagepojo(username, currentIntent.getStringExtra("receiver"), "group_picture", currentIntent.getStringExtra("messagedate"), currentIntent.getStringExtra("messagetime"), currentIntent.getStringExtra("messagevalue"), "unread", "0");
			String json = gson.toJson(packet);

			try {
				String groupmessages = StaticVar.getStr(this, "JG");
				// Saved text of four characters or fewer, such as "[]", starts a fresh array;
				// longer text is reparsed, replacing the in-memory JG with what was last saved.
				if (groupmessages.length() > 4) {
					StaticVar.JG = new JSONArray(groupmessages);
				} else {
					StaticVar.JG = new JSONArray();
				}
				StaticVar.JG.put(new JSONObject(json));
				StaticVar.saveStr(this, "JG", StaticVar.JG.toString());
			} catch (JSONException e) {
				Log.e("Lily", Log.getStackTraceString(e));
			}

		}

	}

	@Override
	public void setImage(ImageView img, String file) {

	}

}
