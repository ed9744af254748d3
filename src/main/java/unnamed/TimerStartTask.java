/*
 * A TimerTask that passes its CustomizedListView to the static requestSync; a java.util.Timer runs
 * it on the timer's own thread, not on the UI thread.
 */
package unnamed;

import java.util.TimerTask;

import net.weldabex.CustomizedListView;

/**
 * Runs once on a timer thread at start: asks the server for the groups and the contacts' profiles.
 */
public class TimerStartTask extends TimerTask {
    final CustomizedListView listView;

    public TimerStartTask(CustomizedListView owner) {
        listView = owner;
    }

    public void run() {
        CustomizedListView.requestSync(listView);
    }
}
