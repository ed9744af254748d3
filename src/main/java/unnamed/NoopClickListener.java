package unnamed;

import android.view.View;

/**
 * A click listener whose onClick does nothing, used to silence picture views.
 */
class NoopClickListener implements View.OnClickListener {
    final ClearClickListenersRunnable outer;

    NoopClickListener(ClearClickListenersRunnable r) {
        outer = r;
    }

    public void onClick(View v) {
    }
}
