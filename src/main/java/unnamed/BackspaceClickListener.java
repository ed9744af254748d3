/*
 * Turns a tap on the emoji popup's backspace key into a delete key press on the owner's emoji
 * input field.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.emojicon.EmojiconsPopup;

public class BackspaceClickListener implements EmojiconsPopup.OnEmojiconBackspaceClickedListener {
    final ShowMessagesEmoticon emoticon;

    public BackspaceClickListener(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onEmojiconBackspaceClicked(View v) {
        // Simulate a soft keyboard delete key press
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        // Only the key-down event is sent, and on that event the EditText removes the selected
        // text or the character before the cursor.
        emoticon.emojiconInput.dispatchKeyEvent(event);
    }
}
