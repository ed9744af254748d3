/*
 * On a tap, finds the tapped view's position among ShowMessages.pictureViewIds and stores it in
 * counter. It then selects the file name at that position and asks another app to show that file
 * from the FileCache folder.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import net.weldabex.ShowMessages;

/**
 * Opens the tapped picture in an external viewer.
 */
public class OpenPictureViewerClickListener implements View.OnClickListener {
    final ShowMessages showMessages;

    public OpenPictureViewerClickListener(ShowMessages sm) {
        showMessages = sm;
    }

    /**
     * Finds the clicked view's position by its id in pictureViewIds; position 0 when nothing matches.
     */
    public void onClick(View v) {
        int counter1 = 0;
        for (int i = 0; i < ShowMessages.pictureViewIds.size(); i++) {
            // View ids are stored as decimal strings, so an id of 2131 matches the entry "2131".
            if (ShowMessages.pictureViewIds.get(i).equalsIgnoreCase("" + v.getId())) {
                counter1 = i;
                break;
            }
        }
        showMessages.counter = counter1;
        ShowMessages.selectedpicture = ShowMessages.pictureNames.get(counter1);
        ShowMessages.selectedpicturestatus = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory() + "/FileCache");
        intent.setDataAndType(Uri.fromFile(new File(file, ShowMessages.selectedpicture)), "image/*");
        showMessages.startActivity(intent);
    }
}
