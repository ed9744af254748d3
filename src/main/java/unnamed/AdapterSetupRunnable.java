package unnamed;

import net.weldabex.Adapter;
import net.weldabex.CustomizedListView;
import net.weldabex.StaticVar;

/**
 * Shows StaticVar.ListSorted, with its unread counts, in the list through a new Adapter; must run on the UI thread.
 */
public class AdapterSetupRunnable implements Runnable {
    final CustomizedListView listView;

    public AdapterSetupRunnable(CustomizedListView lda) {
        listView = lda;
    }

    public void run() {
        CustomizedListView.contactAdapter = new Adapter(CustomizedListView.act, StaticVar.ListSorted, CustomizedListView.ctx);
        CustomizedListView.getListView(listView).setAdapter(CustomizedListView.contactAdapter);
    }
}
