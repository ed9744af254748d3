/*
 * Reacts to the soft keyboard opening and closing: closing it dismisses the emoji popup if it is
 * showing, and opening it needs no action here.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.emojicon.EmojiconsPopup;

public class KeyboardListener implements EmojiconsPopup.OnSoftKeyboardOpenCloseListener {
    final ShowMessagesEmoticon emoticon;

    public KeyboardListener(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onKeyboardOpen(int keyBoardHeight) {
    }

    public void onKeyboardClose() {
        if (emoticon.emojiconsPopup.isShowing()) {
            emoticon.emojiconsPopup.dismiss();
        }
    }
}
