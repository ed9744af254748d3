/*
 * Inserts a picked emoji into the owner's input field, replacing any selected text, or appends it
 * when the field has no cursor position.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.emojicon.EmojiconGridView;
import net.weldabex.emojicon.emoji.Emojicon;

public class EmojiconClickListener implements EmojiconGridView.OnEmojiconClickedListener {
    final ShowMessagesEmoticon emoticon;

    public EmojiconClickListener(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onEmojiconClicked(Emojicon emojicon) {
        if (emoticon.emojiconInput == null || emojicon == null) {
            return;
        }

        int start = emoticon.emojiconInput.getSelectionStart();
        int end = emoticon.emojiconInput.getSelectionEnd();
        // A negative selection start means there is no cursor, so the emoji goes at the end of the
        // text.
        if (start < 0) {
            emoticon.emojiconInput.append(emojicon.getEmoji());
        } else {
            // min and max also handle a selection made backwards: start 5 and end 2 replace
            // characters 2 to 5, and equal values just insert at the cursor.
            emoticon.emojiconInput.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }
}
