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
        // index holds each picture view's id, pic the file name at the same position.
        int counter1 = ShowGroupMessages.index.indexOf("" + v.getId());
        group.counter = counter1;
        // ShowPicture shows ShowMessagesEmoticon.selectedpicture.
        ShowMessagesEmoticon.selectedpicture = ShowGroupMessages.pic.get(counter1);
        ShowMessagesEmoticon.selectedpicturestatus = "";
        group.startActivity(new Intent(group, ShowPicture.class));
    }
}
