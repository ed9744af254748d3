/*
 * Takes run unchanged from LayoutReloadTask and only passes the ShowMessages owner up.
 */
package unnamed;

import net.weldabex.ShowMessages;

/**
 * Calls setLayout2; the poster chooses the thread.
 */
public class LayoutRedrawTask extends LayoutReloadTask {

    public LayoutRedrawTask(ShowMessages sm) {
        super(sm);
    }
}
