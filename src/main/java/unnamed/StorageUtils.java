/*
 * Returns the app's directories on external media volumes, as reported by the given Context.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class StorageUtils {
    public static File[] getMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
