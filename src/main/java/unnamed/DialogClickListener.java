package unnamed;

import android.Manifest;
import android.content.DialogInterface;

/** Mode 3: after the LE list explained why, asks for the location permission with request code 10. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DevicesLEFragment fragment;

    public DialogClickListener(int mode, DevicesLEFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
    }
}
