package unnamed;

import android.content.DialogInterface;

/** Dismiss hook of the "location permission missing" dialog: nothing is left to do. */
public final class PermissionDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
