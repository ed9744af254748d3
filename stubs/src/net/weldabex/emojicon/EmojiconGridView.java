// Stand-in for the emoji keyboard library's EmojiconGridView (served by no registry): a small working
// replacement written from the app's calls. The grid of emoji keys (plain Unicode text, built in code, no
// resources) that EmojiconsPopup shows; tapping a key hands its Emojicon to the clicked listener.
package net.weldabex.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.weldabex.emojicon.emoji.Emojicon;

public class EmojiconGridView extends LinearLayout {
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	OnEmojiconClickedListener listener;

	EmojiconGridView(Context context, int[] codePoints, int columns) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		// Keys go in LinearLayout rows of columns keys each; the library's grid is an
		// adapter-backed GridView that also records recent emoji.
		for (int i = 0; i < codePoints.length; i++) {
			if (i % columns == 0) {
				row = new LinearLayout(context);
				addView(row);
			}
			final Emojicon emojicon = new Emojicon(new String(Character.toChars(codePoints[i])));
			TextView key = key(context, emojicon.getEmoji());
			key.setOnClickListener(v -> listener.onEmojiconClicked(emojicon));
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	static TextView key(Context context, String text) {
		TextView key = new TextView(context);
		key.setText(text);
		key.setTextSize(26);
		key.setTextColor(Color.BLACK);
		key.setGravity(Gravity.CENTER);
		key.setPadding(0, 12, 0, 12);
		return key;
	}
}
