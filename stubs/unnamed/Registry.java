// Stand-in for protobuf-lite's schema registry (Protobuf): the shared instance.
package unnamed;

public final class Registry {
    public static final Registry INSTANCE = new Registry();

    private Registry() {
    }
}
