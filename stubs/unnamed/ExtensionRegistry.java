// Stand-in for protobuf-lite's ExtensionRegistryLite: the shared empty registry.
package unnamed;

public final class ExtensionRegistry {
    public static final ExtensionRegistry DEFAULT = new ExtensionRegistry();

    private ExtensionRegistry() {
    }
}
