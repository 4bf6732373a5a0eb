// Stand-in for two classes merged by kind: AndroidX core's InputContentInfoCompat base impl (kind 7) and datatransport's CreationContextFactory (kind 5).
package unnamed;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;

public class MultiPurposeHolder {
    public final int kind;
    // kind 7: content uri, description, link uri; kind 5: application context, wall clock, monotonic clock
    public final Object first, second, third;

    public MultiPurposeHolder(Uri contentUri, ClipDescription description, Uri linkUri, int kind) {
        this(kind, contentUri, description, linkUri);
    }

    public MultiPurposeHolder(Context context, TabIndicatorHelper wallClock, TabIndicatorHelper monotonicClock, int kind) {
        this(kind, context, wallClock, monotonicClock);
    }

    private MultiPurposeHolder(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
