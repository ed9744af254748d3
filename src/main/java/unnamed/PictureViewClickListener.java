/*
 * The ShowGroupMessagesEmot counterpart of the group picture tap. It finds the tapped view's
 * position in pictureViewIds, stores it in counter, and sets ShowMessagesEmoticon.selectedpicture
 * to the file name at that position. Then it opens ShowPicture.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.ShowPicture;

/**
 * Opens the tapped picture of the conversation in ShowPicture.
 */
public class PictureViewClickListener implements View.OnClickListener {
    final ShowGroupMessagesEmot emot;

    public PictureViewClickListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onClick(View v) {
        // pictureViewIds holds each picture view's id, pictureNames the file name at the same position.
        int counter1 = ShowGroupMessagesEmot.pictureViewIds.indexOf("" + v.getId());
        emot.counter = counter1;
        // ShowPicture shows ShowMessagesEmoticon.selectedpicture.
        ShowMessagesEmoticon.selectedpicture = ShowGroupMessagesEmot.pictureNames.get(counter1);
        ShowMessagesEmoticon.selectedpicturestatus = "";
        emot.startActivity(new Intent(emot, ShowPicture.class));
    }
}
