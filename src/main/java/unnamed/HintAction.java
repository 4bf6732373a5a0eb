package unnamed;

import android.view.View;

/**
 * Action of a hint snackbar. The hint is already stored as shown and the snackbar dismisses
 * itself, so nothing is left to do.
 */
public class HintAction implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
