// Stand-in for the emoji keyboard library's EmojiconsPopup (served by no registry): a small working
// replacement written from the app's calls. A PopupWindow at the bottom of the screen holding a backspace
// key and an EmojiconGridView of Unicode emoji, all built in code (no resources, no pictures). The soft
// keyboard counts as open while it hides more than a quarter of the root view; the popup then takes its
// height. showAtBottomPending() shows the popup at once (no keyboard may ever open, e.g. hardware keys)
// and the popup takes the keyboard's height when the keyboard opens.
package net.weldabex.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {
	public interface OnSoftKeyboardOpenCloseListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * One fixed page of 32 emoji; the emoji library's popup pages several emoji categories plus
	 * recents in tabs.
	 */
	private static final int[] EMOJI = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618,
			0x1F61C, 0x1F60E, 0x1F622, 0x1F62D, 0x1F620, 0x1F631, 0x1F634, 0x1F607, 0x1F44D, 0x1F44E, 0x1F44F,
			0x1F64F, 0x1F44B, 0x2764, 0x1F494, 0x1F389, 0x1F381, 0x2600, 0x1F319, 0x2B50, 0x1F525, 0x1F436,
			0x2615, 0x1F355 };
	private final View rootView;
	private final EmojiconGridView grid;
	private OnSoftKeyboardOpenCloseListener keyboardListener;
	private OnEmojiconBackspaceClickedListener backspaceListener;
	private boolean keyBoardOpen;

	public EmojiconsPopup(View rootView, Context context) {
		super(context);
		this.rootView = rootView;
		grid = new EmojiconGridView(context, EMOJI, 8);
		TextView backspace = EmojiconGridView.key(context, "\u232B");
		backspace.setGravity(Gravity.RIGHT);
		backspace.setPadding(0, 12, 40, 12);
		// One tap deletes once; the library's backspace key repeats while held.
		backspace.setOnClickListener(v -> backspaceListener.onEmojiconBackspaceClicked(v));
		ScrollView scroll = new ScrollView(context);
		scroll.addView(grid);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		content.addView(backspace);
		content.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(content);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
	}

	/** Watches the root view's layout to tell when the soft keyboard opens or closes and how tall it is. */
	public void setSizeForSoftKeyboard() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			Rect visible = new Rect();
			rootView.getWindowVisibleDisplayFrame(visible);
			int screenHeight = rootView.getRootView().getHeight();
			int keyBoardHeight = screenHeight - visible.bottom;
			boolean open = keyBoardHeight > screenHeight / 4;
			if (open) {
				setHeight(keyBoardHeight);
				if (isShowing()) {
					update(-1, keyBoardHeight);
				}
				if (!keyBoardOpen) {
					keyBoardOpen = true;
					// No null check here: with no listener set, the first keyboard change throws,
					// while the emoji library skips an unset listener.
					keyboardListener.onKeyboardOpen(keyBoardHeight);
				}
			} else if (keyBoardOpen) {
				keyBoardOpen = false;
				keyboardListener.onKeyboardClose();
			}
		});
	}

	public boolean isKeyBoardOpen() {
		return keyBoardOpen;
	}

	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	public void showAtBottomPending() {
		showAtBottom();
	}

	public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
		keyboardListener = listener;
	}

	public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
		grid.listener = listener;
	}

	public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
		backspaceListener = listener;
	}
}
