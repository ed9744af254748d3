/*
 * Writes the text of the chosen Emojicon into messageEdit at the cursor.
 */
package unnamed;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.emojicon.EmojiconGridView;
import net.weldabex.emojicon.emoji.Emojicon;

/**
 * Inserts a chosen emoji into the message input at the cursor.
 */
public class EmojiInsertListener implements EmojiconGridView.OnEmojiconClickedListener {
    final ShowGroupMessagesEmot emot;

    public EmojiInsertListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onEmojiconClicked(Emojicon emojicon) {
        // getSelectionStart returns -1 when the field has no cursor, which selects the append
        // branch below.
        int start = emot.messageEdit.getSelectionStart();
        int end = emot.messageEdit.getSelectionEnd();
        // Without a cursor the emoji goes at the end; a selection is replaced.
        if (start < 0) {
            emot.messageEdit.append(emojicon.getEmoji());
        } else {
            // min and max put the bounds in order, because a selection made backwards has its
            // start after its end. For example, start 7 and end 3 replace characters 3 to 6.
            emot.messageEdit.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }
}
