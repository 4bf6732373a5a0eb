// Stand-in for javax.inject.Provider as datatransport uses it: makes a value.
package unnamed;

public interface ValueProvider {
    Object get();
}
