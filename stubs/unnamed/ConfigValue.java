// Stand-in for a protobuf-lite generated message: the value part of ConfigMessage.
package unnamed;

public final class ConfigValue extends GeneratedMessageBase {
    static final ConfigValue DEFAULT_INSTANCE = new ConfigValue();

    static {
        registerDefaultInstance(ConfigValue.class, DEFAULT_INSTANCE);
    }

    @Override
    protected Object dynamicMethod(int method) {
        if (method == 4) {
            return new ConfigValue();
        }
        throw new UnsupportedOperationException();
    }
}
