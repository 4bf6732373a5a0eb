// Stand-in for datatransport's (dagger) InstanceFactory: holds the application context.
package unnamed;

import android.content.Context;

public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
