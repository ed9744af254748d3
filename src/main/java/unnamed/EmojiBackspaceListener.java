/*
 * Turns the popup's backspace tap into a synthetic key-down event for KEYCODE_DEL and sends it to
 * messageEdit, so the field deletes as it would for a real key.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.emojicon.EmojiconsPopup;

/**
 * Lets the popup's backspace key delete text in the message input.
 */
public class EmojiBackspaceListener implements EmojiconsPopup.OnEmojiconBackspaceClickedListener {
    final ShowGroupMessagesEmot emot;

    public EmojiBackspaceListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onEmojiconBackspaceClicked(View v) {
        // Simulate a soft keyboard delete key press
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        // FLAG_KEEP_TOUCH_MODE stops this dispatched key from taking the view out of touch mode.
        emot.messageEdit.dispatchKeyEvent(event);
    }
}
