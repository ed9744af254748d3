/*
 * On a click, starts ShowPicture from the clicked view's context. The held ShowGroupMessagesEmot
 * is not used, and no picture selection is set here.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.ShowGroupMessagesEmot;
import net.weldabex.ShowPicture;

/**
 * Opens ShowPicture.
 */
public class OpenPictureIntentListener implements View.OnClickListener {
    final ShowGroupMessagesEmot emot;

    public OpenPictureIntentListener(ShowGroupMessagesEmot owner) {
        emot = owner;
    }

    public void onClick(View v) {
        emot.startActivity(new Intent(v.getContext(), ShowPicture.class));
    }
}
