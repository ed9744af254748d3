/*
 * On a click, starts ShowPicture from the clicked view's context. The held ShowGroupMessages is
 * not used, and no picture selection is set here.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.weldabex.ShowGroupMessages;
import net.weldabex.ShowPicture;

/**
 * Opens ShowPicture.
 */
public class ShowPictureClickListener implements View.OnClickListener {
    final ShowGroupMessages group;

    public ShowPictureClickListener(ShowGroupMessages owner) {
        group = owner;
    }

    public void onClick(View v) {
        group.startActivity(new Intent(v.getContext(), ShowPicture.class));
    }
}
