package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.weldabex.ShowMessagesEmoticon;

/**
 * Shows a sent picture in the message list, tappable like a received one.
 */
public class AddEmoticonRunnable extends ImageAddRunnable {

    public AddEmoticonRunnable(ShowMessagesEmoticon lda, ImageView eti, Drawable drawable1, RelativeLayout.LayoutParams lp) {
        super(lda, eti, drawable1, lp);
    }
}
