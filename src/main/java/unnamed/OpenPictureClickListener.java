package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.ShowPicture;

/**
 * Opens ShowPicture.
 */
public class OpenPictureClickListener implements View.OnClickListener {
    final ShowMessagesEmoticon emoticon;

    public OpenPictureClickListener(ShowMessagesEmoticon lda) {
        emoticon = lda;
    }

    public void onClick(View v) {
        // The intent has no extras; the clicked view supplies only its context.
        Intent v1 = new Intent(v.getContext(), ShowPicture.class);
        emoticon.startActivity(v1);
    }
}
