/*
 * Static state shared across screens: one private preference file read and written as strings, and
 * static fields for lists and requests. Callers recognise a missing preference value by the text
 * "null".
 */
package net.weldabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared by the screens: the stored strings (SharedPreferences), the message arrays and
 * the sorted contact list.
 */
public class StaticVar {
	public static JSONArray JA;
	public static JSONArray JG;
	public static JSONArray JR;
	/**
	 * Rows with the keys "title", "artist", "duration" and "thumb_url" that Adapter reads.
	 */
	public static ArrayList<HashMap<String, String>> ListSorted;
	public static ArrayList<HashMap<String, String>> ListSortedTemp;
	public static UploadFile pic;
	public static Async async;

	private static SharedPreferences prefs(Context ctx) {
		// Every key lives in one private preference file named "net.weldabex".
		return ctx.getSharedPreferences("net.weldabex", Context.MODE_PRIVATE);
	}

	/** The stored text, or "null" when nothing is stored under key. */
	public static String getStr(Context ctx, String key) {
		// Callers compare the result with "null", never with null.
		return prefs(ctx).getString(key, "null");
	}

	public static void saveStr(Context ctx, String key, String value) {
		// commit() writes to storage before returning, so a value saved here is readable by the
		// next screen.
		prefs(ctx).edit().putString(key, value).commit();
	}

	/** That field of a JSON object as text; "null" when it is missing or json is no object. */
	public static String getFromJson(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// Android's getString turns numbers and JSON null into text, so a JSON null also comes
			// back as "null".
			if (obj.has(key))
				return obj.getString(key);
		} catch (Exception e) {
			Log.e("Lily", Log.getStackTraceString(e));
		}
		return "null";
	}
}
