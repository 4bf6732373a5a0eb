/*
 * Builds a ConfigMessage by filling in either its value or its settings from another builder's
 * built result. Each setter calls copyOnWrite before writing into this.instance.
 */
package unnamed;

public final class ConfigMessageBuilder extends MessageBuilderBase {
    public final void setValue(ValueWrapper valueWrapper) {
        copyOnWrite();
        ConfigMessage.setValue((ConfigMessage) this.instance, (ConfigValue) valueWrapper.build());
    }

    public final void setConfig(DeviceSettingsBuilder deviceSettingsBuilder) {
        copyOnWrite();
        ConfigMessage.setSettings((ConfigMessage) this.instance, (DeviceSettings) deviceSettingsBuilder.build());
    }

    public ConfigMessageBuilder(GeneratedMessageBase generatedMessageBase) {
        super(generatedMessageBase);
    }
}
