// Stand-in for protobuf-lite's generated builder of ConfigValue.
package unnamed;

public final class ValueWrapper extends MessageBuilderBase {
    ValueWrapper() {
        super(ConfigValue.DEFAULT_INSTANCE);
    }
}
