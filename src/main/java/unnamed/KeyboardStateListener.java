/*
 * Reacts only when the keyboard closes, by dismissing the popup if it is showing; the keyboard
 * opening and its height are ignored.
 */
package unnamed;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.emojicon.EmojiconsPopup;

/**
 * Closes the emoji popup when the soft keyboard closes.
 */
public class KeyboardStateListener implements EmojiconsPopup.OnSoftKeyboardOpenCloseListener {
    final ShowGroupMessagesEmot emot;

    public KeyboardStateListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onKeyboardOpen(int keyBoardHeight) {
    }

    public void onKeyboardClose() {
        // The isShowing check avoids calling dismiss on a popup that is already closed.
        if (emot.emojiPopup.isShowing()) {
            emot.emojiPopup.dismiss();
        }
    }
}
