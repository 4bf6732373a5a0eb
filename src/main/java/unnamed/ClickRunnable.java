package unnamed;

import android.view.View;

/**
 * A deferred action, chosen by mode. Mode 2: performs the click of a view that waited for GATT
 * discovery. Mode 8: ends the LE list's scan when its time is up.
 */
public final class ClickRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ClickRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 2:
                ((View) target).performClick();
                break;
            case 8:
                ((DevicesLEFragment) target).stopScan();
                break;
        }
    }
}
