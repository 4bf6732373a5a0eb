// Stand-in for RecyclerView's LinearLayoutManager: lays the items out in a vertical list.
package androidx.recyclerview.widget;

import android.widget.LinearLayout;

public class LinearLayoutManager {
    public final int orientation;

    public LinearLayoutManager() {
        orientation = LinearLayout.VERTICAL;
    }
}
