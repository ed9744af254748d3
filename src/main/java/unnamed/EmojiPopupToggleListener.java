/*
 * Toggles the emoji popup on the group chat screen: a closed popup is shown and an open one is
 * dismissed. When the keyboard is already up, the popup goes straight to the bottom. Otherwise
 * focus is forced onto messageEdit, the popup is shown pending, and the soft keyboard is asked
 * for.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Opens or closes the emoji popup from the attach button.
 */
public class EmojiPopupToggleListener implements View.OnClickListener {
    final ShowGroupMessagesEmot emot;

    public EmojiPopupToggleListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onClick(View v) {
        if (!emot.emojiPopup.isShowing()) {
            if (emot.emojiPopup.isKeyBoardOpen()) {
                emot.emojiPopup.showAtBottom();
            } else {
                // Without an open keyboard, the popup shows pending and the keyboard is requested.
                emot.messageEdit.setFocusableInTouchMode(true);
                emot.messageEdit.requestFocus();
                emot.emojiPopup.showAtBottomPending();
                InputMethodManager imm = (InputMethodManager) emot.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(emot.messageEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            // The button's image changes only when the popup opens; the dismiss branch leaves it
            // alone.
            ShowGroupMessagesEmot.setImageResourceOf(emot, emot.emojiButton, 2130838447);
        } else {
            emot.emojiPopup.dismiss();
        }
    }
}
