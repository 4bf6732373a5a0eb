// Stand-in for AndroidX fragment internals: a fragment whose child manager runs pending child transactions on the framework's.
package unnamed;

import android.app.Fragment;

public class HostFragment extends Fragment {
    public final ChildManager childManager = new ChildManager();

    public class ChildManager {
        public void executePendingActions() {
            getChildFragmentManager().executePendingTransactions();
        }
    }
}
