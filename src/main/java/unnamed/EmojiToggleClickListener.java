/*
 * Toggles the emoji popup from the emoticon button: if the popup is hidden it shows it, bringing
 * up the soft keyboard first when needed; if it is showing, it dismisses it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.weldabex.ShowMessagesEmoticon;

public class EmojiToggleClickListener implements View.OnClickListener {
    final ShowMessagesEmoticon emoticon;

    public EmojiToggleClickListener(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onClick(View v) {
        if (!emoticon.emojiconsPopup.isShowing()) {
            // When the keyboard is already open, the popup can be shown at the bottom right away.
            if (emoticon.emojiconsPopup.isKeyBoardOpen()) {
                emoticon.emojiconsPopup.showAtBottom();
                ShowMessagesEmoticon.setViewImage(emoticon, emoticon.emoticonButton, 2130838447);
            } else {
                emoticon.emojiconInput.setFocusableInTouchMode(true);
                // The input must hold focus before showSoftInput, because the input method only
                // opens for a focused view.
                emoticon.emojiconInput.requestFocus();
                emoticon.emojiconsPopup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager)
                        emoticon.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
                inputMethodManager.showSoftInput(emoticon.emojiconInput, InputMethodManager.SHOW_IMPLICIT);
                ShowMessagesEmoticon.setViewImage(emoticon, emoticon.emoticonButton, 2130838447);
            }
        } else {
            emoticon.emojiconsPopup.dismiss();
        }
    }
}
