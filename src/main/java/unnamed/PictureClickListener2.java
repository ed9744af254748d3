package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Opens the tapped picture in an external viewer.
 */
class PictureClickListener2 implements View.OnClickListener {
    final ImageAddRunnable parent;

    PictureClickListener2(ImageAddRunnable r) {
        parent = r;
    }

    /**
     * Finds the clicked view's position by comparing its id with the strings in pictureViewIds. If nothing
     * matches, position 0 is used.
     */
    public void onClick(View v) {
        int counter1 = 0;
        for (int i = 0; i < ShowMessagesEmoticon.pictureViewIds.size(); i++) {
            if (ShowMessagesEmoticon.pictureViewIds.get(i).equalsIgnoreCase("" + v.getId())) {
                counter1 = i;
                break;
            }
        }
        parent.emoticon.counter = counter1;
        // The position must be valid in pictureNames, which is kept parallel to pictureViewIds.
        ShowMessagesEmoticon.selectedpicture = ShowMessagesEmoticon.pictureNames.get(counter1);
        ShowMessagesEmoticon.selectedpicturestatus = "";
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // Pictures are looked up by name under FileCache in external storage.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/FileCache");
        intent.setDataAndType(Uri.fromFile(new File(file, ShowMessagesEmoticon.selectedpicture)), "image/*");
        parent.emoticon.startActivity(intent);
    }
}
