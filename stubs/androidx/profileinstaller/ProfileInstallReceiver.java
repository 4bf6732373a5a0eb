// Stand-in for profileinstaller's ProfileInstallReceiver: installing ART profiles is the runtime's work, so a broadcast does nothing here.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfileInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
