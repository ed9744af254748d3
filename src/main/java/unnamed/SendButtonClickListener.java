/*
 * Adds no behaviour of its own. It hands the ShowMessagesEmoticon owner to
 * SendMessageClickListener, whose onClick does the sending.
 */
package unnamed;

import net.weldabex.ShowMessagesEmoticon;

/**
 * The screen's send button: sends the typed message as the keyboard button's SendMessageClickListener does.
 */
public class SendButtonClickListener extends SendMessageClickListener {

    public SendButtonClickListener(ShowMessagesEmoticon owner) {
        super(owner);
    }
}
