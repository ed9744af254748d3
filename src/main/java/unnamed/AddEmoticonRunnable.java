/*
 * Forwards its four arguments unchanged to ImageAddRunnable and adds no behaviour of its own.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Shows a sent picture in the message list, tappable like a received one.
 */
public class AddEmoticonRunnable extends ImageAddRunnable {

    public AddEmoticonRunnable(ShowMessagesEmoticon owner, ImageView imageView, Drawable drawable, RelativeLayout.LayoutParams lp) {
        super(owner, imageView, drawable, lp);
    }
}
