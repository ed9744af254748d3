/*
 * Attaches a new ShowPictureClickListener, bound to the owning ShowGroupMessages, to each view in
 * the static pictureViews list whenever run is called.
 */
package unnamed;

import net.weldabex.ShowGroupMessages;

/**
 * Lets every view in pictureViews open the picture screen.
 */
public class BindClickListenersTask implements Runnable {
    final ShowGroupMessages group;

    public BindClickListenersTask(ShowGroupMessages owner) {
        group = owner;
    }

    public void run() {
        // The size is read on every pass; an empty list binds nothing.
        for (int i = 0; i < ShowGroupMessages.pictureViews.size(); i++) {
            ShowGroupMessages.pictureViews.get(i).setOnClickListener(new ShowPictureClickListener(group));
        }
    }
}
