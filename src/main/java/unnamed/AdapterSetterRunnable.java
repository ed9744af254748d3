/*
 * Installs a fresh Adapter over StaticVar.ListSorted on CustomizedListView's list and stores it in
 * the static contactAdapter field.
 */
package unnamed;

import net.weldabex.Adapter;
import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

/**
 * Shows StaticVar.ListSorted in the list through a new Adapter; must run on the UI thread.
 */
public class AdapterSetterRunnable implements Runnable {
    final CustomizedListView listView;

    public AdapterSetterRunnable(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
        // The adapter uses the static act and ctx and keeps ListSorted itself rather than a copy.
        CustomizedListView.contactAdapter = new Adapter(CustomizedListView.act, StaticVar.ListSorted, CustomizedListView.ctx);
        CustomizedListView.getListView(listView).setAdapter(CustomizedListView.contactAdapter);
    }
}
