/*
 * Takes run unchanged from LayoutRefreshTask and only passes the ShowGroupMessagesEmot owner up to
 * it.
 */
package unnamed;

import net.weldabex.ShowGroupMessagesEmot;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutRefreshRetryTask extends LayoutRefreshTask {

    public LayoutRefreshRetryTask(ShowGroupMessagesEmot owner) {
        super(owner);
    }
}
