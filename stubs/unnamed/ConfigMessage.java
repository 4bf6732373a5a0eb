// Stand-in for a protobuf-lite generated message with a value and a settings sub-message.
package unnamed;

public final class ConfigMessage extends GeneratedMessageBase {
    static final ConfigMessage DEFAULT_INSTANCE = new ConfigMessage();
    private int presenceBits;
    private ConfigValue value;
    private DeviceSettings settings;

    static {
        registerDefaultInstance(ConfigMessage.class, DEFAULT_INSTANCE);
    }

    static void setValue(ConfigMessage message, ConfigValue value) {
        message.value = value;
        message.presenceBits |= 1;
    }

    static void setSettings(ConfigMessage message, DeviceSettings settings) {
        message.settings = settings;
        message.presenceBits |= 2;
    }

    @Override
    protected Object dynamicMethod(int method) {
        if (method == 4) {
            return new ConfigMessage();
        }
        // Other requests throw here; a generated message also returns builders, parsers and
        // defaults.
        throw new UnsupportedOperationException();
    }
}
