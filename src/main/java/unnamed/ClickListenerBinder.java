/*
 * Acts as both the binding task and the listener: run sets this same object as the click listener
 * of every view in ShowMessages.pictureViews, and onClick ignores the tap.
 */
package unnamed;

import android.view.View;

import net.weldabex.ShowMessages;

/**
 * Binds a no-op click listener to every view in pictureViews, so their taps do nothing.
 */
public class ClickListenerBinder implements Runnable, View.OnClickListener {
    final ShowMessages showMessages;

    public ClickListenerBinder(ShowMessages sm) {
        showMessages = sm;
    }

    public void run() {
        for (int i2 = 0; i2 < ShowMessages.pictureViews.size(); i2++) {
            ShowMessages.pictureViews.get(i2).setOnClickListener(this);
        }
    }

    public void onClick(View v) {
    }
}
