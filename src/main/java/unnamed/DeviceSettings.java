package unnamed;

public final class DeviceSettings extends GeneratedMessageBase {
    private static final DeviceSettings DEFAULT_INSTANCE;
    private int presenceBits;
    private int level;
    private boolean flagged;
    private long timestamp;
    private boolean enabled;
    private int index;

    static {
        DeviceSettings deviceSettings = new DeviceSettings();
        DEFAULT_INSTANCE = deviceSettings;
        GeneratedMessageBase.registerDefaultInstance(DeviceSettings.class, deviceSettings);
    }

    public static void setEnabled(DeviceSettings deviceSettings, boolean z) {
        deviceSettings.presenceBits |= 8;
        deviceSettings.enabled = z;
    }

    public static void resetIndex(DeviceSettings deviceSettings) {
        deviceSettings.presenceBits |= 16;
        deviceSettings.index = 0;
    }

    public static void setTimestamp(DeviceSettings deviceSettings, long j) {
        deviceSettings.presenceBits |= 4;
        deviceSettings.timestamp = j;
    }

    public static void markFlagged(DeviceSettings deviceSettings) {
        deviceSettings.presenceBits |= 2;
        deviceSettings.flagged = true;
    }

    public static DeviceSettingsBuilder newBuilder() {
        return (DeviceSettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    @Override
    public final Object dynamicMethod(int i) {
        int i2 = i - 1;
        if (i2 == 0) {
            return (byte) 1;
        }
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 == 5) {
                        return DEFAULT_INSTANCE;
                    }
                    throw null;
                }
                return new DeviceSettingsBuilder(DEFAULT_INSTANCE);
            }
            return new DeviceSettings();
        }
        Object[] objArr = new Object[6];
        objArr[0] = "";
        objArr[1] = "";
        objArr[2] = "";
        objArr[3] = "";
        objArr[4] = "";
        objArr[5] = "";
        return new RawMessageInfo(DEFAULT_INSTANCE, "", objArr);
    }
}
