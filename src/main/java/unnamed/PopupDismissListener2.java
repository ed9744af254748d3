/*
 * When the popup window it is attached to is dismissed, resets the owner's emoticon button image
 * through setViewImage, using a resource other than the one EmojiToggleClickListener sets.
 */
package unnamed;

import android.widget.PopupWindow;

import net.weldabex.ShowMessagesEmoticon;

public class PopupDismissListener2 implements PopupWindow.OnDismissListener {
    final ShowMessagesEmoticon emoticon;

    public PopupDismissListener2(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onDismiss() {
        ShowMessagesEmoticon.setViewImage(emoticon, emoticon.emoticonButton, 2130838526);
    }
}
