/*
 * Click listener bound to one ToggleButton: a ToggleButton flips its state before its click
 * listener runs, so isChecked gives the new state, and that state is saved through StaticVar
 * against the SaveSettings screen on every click.
 */
package unnamed;

import android.view.View;
import android.widget.ToggleButton;

import net.weldabex.SaveSettings;
import net.weldabex.StaticVar;

/**
 * Stores whether texts from unknown numbers notify: "yes" when the toggle is checked, else "no".
 */
public class UnknownSenderToggleListener implements View.OnClickListener {
    final SaveSettings settings;
    private final ToggleButton button;

    public UnknownSenderToggleListener(SaveSettings ss, ToggleButton tb) {
        settings = ss;
        button = tb;
    }

    public void onClick(View v) {
        StaticVar.saveStr(settings, "message_fromnoncontact", button.isChecked() ? "yes" : "no");
    }
}
