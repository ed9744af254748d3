/*
 * On each click, writes the toggle's state to the "broadcast_enabled" setting through StaticVar,
 * so the stored value follows the button.
 */
package unnamed;

import android.view.View;
import android.widget.ToggleButton;

import net.weldabex.SaveSettings;
import net.weldabex.StaticVar;

/**
 * Stores whether broadcasts are received: "yes" when the toggle is checked, else "no".
 */
public class BroadcastToggleListener implements View.OnClickListener {
    final SaveSettings settings;
    private final ToggleButton button;

    public BroadcastToggleListener(SaveSettings ss, ToggleButton tb) {
        settings = ss;
        button = tb;
    }

    public void onClick(View v) {
        // A ToggleButton flips before its click listener runs, so isChecked gives the new state.
        StaticVar.saveStr(settings, "broadcast_enabled", button.isChecked() ? "yes" : "no");
    }
}
