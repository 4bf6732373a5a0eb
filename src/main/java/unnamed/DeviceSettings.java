/*
 * Message class in protobuf-lite style that holds device settings, with one default instance
 * registered with the base class in the static block. Each static setter writes one field and sets
 * that field's bit in presenceBits, so whether a field is present is tracked apart from its value.
 * dynamicMethod answers the base class's numbered requests, and newBuilder creates builders from
 * the default instance.
 */
package unnamed;

public final class DeviceSettings extends GeneratedMessageBase {
    private static final DeviceSettings DEFAULT_INSTANCE;
    /**
     * Bit 2 marks flagged, 4 timestamp, 8 enabled and 16 index, as set by the setters below.
     */
    private int presenceBits;
    private int level;
    private boolean flagged;
    private long timestamp;
    private boolean enabled;
    private int index;

    static {
        DEFAULT_INSTANCE = new DeviceSettings();
        GeneratedMessageBase.registerDefaultInstance(DeviceSettings.class, DEFAULT_INSTANCE);
    }

    public static void setEnabled(DeviceSettings deviceSettings, boolean enabled) {
        deviceSettings.presenceBits |= 8;
        deviceSettings.enabled = enabled;
    }

    public static void resetIndex(DeviceSettings deviceSettings) {
        deviceSettings.presenceBits |= 16;
        // Resetting still sets the presence bit, so an index zeroed here differs from one never
        // set.
        deviceSettings.index = 0;
    }

    public static void setTimestamp(DeviceSettings deviceSettings, long timestamp) {
        deviceSettings.presenceBits |= 4;
        deviceSettings.timestamp = timestamp;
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
        // The request number is shifted down by one. Request 1 returns the byte 1, 3 the message
        // info, 4 a new message, 5 a builder over the default instance and 6 the default instance;
        // any other number, including 2, throws.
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
