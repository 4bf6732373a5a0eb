// Stand-in for AndroidX core's MenuHostHelper entry: a menu provider.
package unnamed;

public class ProviderEntry {
    public final MenuProvider provider;

    public ProviderEntry(MenuProvider provider) {
        this.provider = provider;
    }
}
