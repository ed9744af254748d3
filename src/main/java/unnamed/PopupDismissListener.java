/*
 * Attached to the emoji PopupWindow of ShowGroupMessagesEmot. Every dismissal, however it was
 * triggered, resets emojiButton's image through the activity's setImageResourceOf.
 */
package unnamed;

import android.widget.PopupWindow;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Puts the attach button image back whenever the emoji popup closes.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    final ShowGroupMessagesEmot emot;

    public PopupDismissListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onDismiss() {
        ShowGroupMessagesEmot.setImageResourceOf(emot, emot.emojiButton, 2130838526);
    }
}
