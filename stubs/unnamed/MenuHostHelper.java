// Stand-in for AndroidX core's MenuHostHelper: the menu providers, in the order they were added.
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHostHelper {
    public final CopyOnWriteArrayList<ProviderEntry> menuProviders = new CopyOnWriteArrayList<>();
}
