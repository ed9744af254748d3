/*
 * On a tap, looks up the tapped view among ShowGroupMessages' picture ids and stores that position
 * in counter. It puts the matching file name into ShowMessagesEmoticon's static selection and
 * opens ShowPicture.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.ShowGroupMessages;
import net.weldabex.ShowMessagesEmoticon;
import net.weldabex.ShowPicture;

/**
 * Opens the tapped picture of the conversation in ShowPicture.
 */
public class PictureOpenListener implements View.OnClickListener {
    final ShowGroupMessages group;

    public PictureOpenListener(ShowGroupMessages owner) {
        group = owner;
    }

    public void onClick(View v) {
        // pictureViewIds holds each picture view's id, pictureNames the file name at the same position.
        int counter1 = ShowGroupMessages.pictureViewIds.indexOf("" + v.getId());
        group.counter = counter1;
        // ShowPicture shows ShowMessagesEmoticon.selectedpicture.
        ShowMessagesEmoticon.selectedpicture = ShowGroupMessages.pictureNames.get(counter1);
        ShowMessagesEmoticon.selectedpicturestatus = "";
        group.startActivity(new Intent(group, ShowPicture.class));
    }
}
