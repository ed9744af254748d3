/*
 * Turns each HashMap of the contact list into a list_row view, reusing recycled rows. The list is
 * held by reference, not copied, so the rows show whatever that list holds when they are drawn.
 */
package net.weldabex;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contact list's rows: title, number ("artist"), unread mark ("duration") and the picture
 * "thumb_url" from the server's /images/ (through FileDowload), or the placeholder when none.
 */
public class Adapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private Context context;

	public Adapter(Activity a, ArrayList<HashMap<String, String>> d, Context c) {
		activity = a;
		data = d;
		context = c;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is filled again in place; a new one is inflated only when the list has
		// none to hand back.
		View vi = convertView;
		if (vi == null)
			vi = LayoutInflater.from(activity).inflate(R.layout.list_row, parent, false);
		HashMap<String, String> row = data.get(position);
		((TextView) vi.findViewById(R.id.title)).setText(row.get("title"));
		((TextView) vi.findViewById(R.id.artist)).setText(row.get("artist"));
		((TextView) vi.findViewById(R.id.duration)).setText(row.get("duration"));
		ImageView thumb = (ImageView) vi.findViewById(R.id.list_image);
		// The placeholder is set first, because a recycled row would otherwise keep the previous
		// contact's picture until the download finishes.
		thumb.setImageResource(R.drawable.contact_placeholder);
		String photo = row.get("thumb_url");
		// An empty "thumb_url" means no picture, so the placeholder stays and nothing is fetched.
		if (photo.length() > 0)
			new FileDowload("https://server.chatapp.example/images/" + photo, photo, context, thumb, null, activity, null);
		return vi;
	}
}
