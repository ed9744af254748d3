/*
 * Opens the ShowPicture screen on a tap, starting it from the owner activity with the tapped
 * view's context and no extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.ShowPicture;

public class OpenPictureClickListener implements View.OnClickListener {
    final ShowMessagesEmoticon emoticon;

    public OpenPictureClickListener(ShowMessagesEmoticon owner) {
        emoticon = owner;
    }

    public void onClick(View v) {
        emoticon.startActivity(new Intent(v.getContext(), ShowPicture.class));
    }
}
