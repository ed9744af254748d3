package unnamed;

import android.view.View;

import net.weldabex.ShowMessagesEmoticon;

/**
 * The screen's send button: sends the typed message as the enter button does.
 */
public class SendButtonClickListener implements View.OnClickListener {
    final ShowMessagesEmoticon emoticon;

    public SendButtonClickListener(ShowMessagesEmoticon lda) {
        emoticon = lda;
    }

    public void onClick(View v) {
        new SendMessageClickListener(emoticon).onClick(v);
    }
}
