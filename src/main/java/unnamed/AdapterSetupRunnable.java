/*
 * Adds nothing to AdapterSetterRunnable; run is inherited unchanged.
 */
package unnamed;

import net.weldabex.CustomizedListView;

/**
 * Shows StaticVar.ListSorted, with its unread counts, in the list through a new Adapter, as
 * AdapterSetterRunnable does; must run on the UI thread.
 */
public class AdapterSetupRunnable extends AdapterSetterRunnable {
    public AdapterSetupRunnable(CustomizedListView owner) {
        super(owner);
    }
}
