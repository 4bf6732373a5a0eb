// Stand-in for protobuf-lite's generated builder of DeviceSettings.
package unnamed;

public final class DeviceSettingsBuilder extends MessageBuilderBase {
    DeviceSettingsBuilder(DeviceSettings defaultInstance) {
        super(defaultInstance);
    }
}
