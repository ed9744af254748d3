/*
 * Forwards its four arguments unchanged to AddPictureViewTask and inherits its run.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessages;

/**
 * Shows a received picture in the message list.
 */
public class AddImageViewTask2 extends AddPictureViewTask {

    public AddImageViewTask2(ShowMessages sm, ImageView iv, Drawable d, RelativeLayout.LayoutParams lp) {
        super(sm, iv, d, lp);
    }
}
