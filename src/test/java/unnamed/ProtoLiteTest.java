/*
 * Checks a small protobuf-lite style message layer: builders that copy their default instance
 * before the first write, setters that also set presence bits, nested builders built into the
 * parent's copy, and a linked map that is read-only when shared, rejects nulls and hashes byte
 * arrays by content. The helper reads fields by name through reflection, so the assertions inspect
 * stored state directly rather than going through accessors.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProtoLiteTest {

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the name
     * must be declared on the message's own class; setAccessible lets it read non-public fields.
     */
    private static Object field(Object message, String name) throws Exception {
        Field f = message.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(message);
    }

    @Test
    public void deviceSettingsBuilderCopiesOnFirstWriteAndSettersMarkPresence() throws Exception {
        DeviceSettingsBuilder builder = DeviceSettings.newBuilder();
        GeneratedMessageBase defaults = builder.instance;
        // The static setters write straight into builder.instance, so the copy must come first;
        // without it they would change the defaults captured above, which the next assertions
        // require to stay at presence 0 and enabled false.
        builder.copyOnWrite();
        DeviceSettings.setEnabled((DeviceSettings) builder.instance, true);
        DeviceSettings.setTimestamp((DeviceSettings) builder.instance, 42L);
        DeviceSettings first = (DeviceSettings) builder.build();
        assertNotSame(defaults, first);
        assertEquals(0, field(defaults, "presenceBits"));
        assertEquals(false, field(defaults, "enabled"));
        // 12 is 0b1100: the two setters together set bits 4 and 8 and leave the rest clear.
        assertEquals(12, field(first, "presenceBits"));
        assertEquals(true, field(first, "enabled"));
        assertEquals(42L, field(first, "timestamp"));

        // The instance handed out by build is now shared with first, so a fresh copy is needed
        // before writing again; the last two assertions check that first kept presence 12 and
        // flagged false.
        builder.copyOnWrite();
        DeviceSettings.markFlagged((DeviceSettings) builder.instance);
        DeviceSettings.resetIndex((DeviceSettings) builder.instance);
        DeviceSettings second = (DeviceSettings) builder.build();
        // 30 = 12 + 2 + 16: the two new calls add bits 2 and 16, and the bits set on the earlier
        // copy carry over.
        assertEquals(30, field(second, "presenceBits"));
        assertEquals(true, field(second, "flagged"));
        assertEquals(42L, field(second, "timestamp"));
        assertEquals(12, field(first, "presenceBits"));
        assertEquals(false, field(first, "flagged"));
    }

    @Test
    public void configBuilderPutsBuiltPartsIntoItsOwnCopy() throws Exception {
        // Starts from the shared default; setValue and setConfig take builders, and build stores
        // each builder's built result in the builder's own copy, setting presence bits 1 and 2
        // (3), while the default keeps a null value.
        ConfigMessageBuilder builder = new ConfigMessageBuilder(ConfigMessage.DEFAULT_INSTANCE);
        ValueWrapper value = new ValueWrapper();
        DeviceSettingsBuilder settings = DeviceSettings.newBuilder();
        builder.setValue(value);
        builder.setConfig(settings);
        ConfigMessage message = (ConfigMessage) builder.build();
        assertNotSame(ConfigMessage.DEFAULT_INSTANCE, message);
        // assertSame relies on repeated build calls of an unchanged builder returning the same
        // object.
        assertSame(value.build(), field(message, "value"));
        assertSame(settings.build(), field(message, "settings"));
        assertEquals(3, field(message, "presenceBits"));
        assertNull(field(ConfigMessage.DEFAULT_INSTANCE, "value"));
    }

    @Test
    public void liteExtensionBuildsOverTheDefaultInstance() {
        // With no write yet, build returns the default itself; copyOnWrite then swaps in a
        // distinct ConfigMessage.
        LiteExtension extension = new LiteExtension(ConfigMessage.DEFAULT_INSTANCE);
        assertSame(ConfigMessage.DEFAULT_INSTANCE, extension.build());
        extension.copyOnWrite();
        assertTrue(extension.instance instanceof ConfigMessage);
        assertNotSame(ConfigMessage.DEFAULT_INSTANCE, extension.instance);
    }

    @Test
    public void constantsLoadTheDefaultRegistry() throws Exception {
        // Class.forName runs the static initializer of Constants before the registry is checked.
        Class.forName("unnamed.Constants");
        assertNotNull(ExtensionRegistryLite.getEmptyRegistry());
        assertEquals(0, Constants.DEFAULT_FLAGS);
    }

    /**
     * Each mutator must throw, even remove and clear, which have no entry to act on in an empty
     * map.
     */
    private static void assertReadOnly(Map map) {
        assertThrows(UnsupportedOperationException.class, () -> map.put("k", "v"));
        assertThrows(UnsupportedOperationException.class, () -> map.putAll(Map.of("k", "v")));
        assertThrows(UnsupportedOperationException.class, () -> map.remove("a"));
        assertThrows(UnsupportedOperationException.class, map::clear);
    }

    @Test
    public void linkedMapIsReadOnlyWhenSharedMutableWhenCopiedAndRefusesNulls() {
        assertReadOnly(ImmutableLinkedMap.EMPTY);
        Map source = new LinkedHashMap(Map.of("a", "1"));
        // The copy constructor yields a mutable map independent of its source: adding k leaves the
        // source with only a.
        ImmutableLinkedMap copy = new ImmutableLinkedMap(source);
        copy.put("k", "v");
        assertEquals(Map.of("a", "1", "k", "v"), copy);
        assertEquals(Map.of("a", "1"), source);

        ImmutableLinkedMap map = new ImmutableLinkedMap();
        map.put("a", "1");
        map.putAll(Map.of("b", "2"));
        map.remove("a");
        assertEquals(Map.of("b", "2"), map);
        assertThrows(NullPointerException.class, () -> map.put(null, "1"));
        assertThrows(NullPointerException.class, () -> map.put("c", null));
        Map withNull = new LinkedHashMap();
        withNull.put("c", "3");
        withNull.put("d", null);
        // The map is still {b=2} afterwards, so putAll rejects the null value before inserting c
        // as well.
        assertThrows(NullPointerException.class, () -> map.putAll(withNull));
        assertEquals(Map.of("b", "2"), map);
        map.clear();
        assertTrue(map.isEmpty());
    }

    @Test
    public void linkedMapHashesByteArraysByContentInAnyOrder() {
        // The expected values fit a hash that starts from the array length and folds each byte in
        // with 31: 2, then 2*31+1 = 63, then 63*31+2 = 1955; the empty array's 0 comes back as 1.
        assertEquals(1955, ImmutableLinkedMap.hashValue(new byte[] {1, 2}));
        assertEquals(1, ImmutableLinkedMap.hashValue(new byte[0]));
        ImmutableLinkedMap one = new ImmutableLinkedMap();
        one.put("a", new byte[] {1, 2});
        one.put("b", "x");
        ImmutableLinkedMap other = new ImmutableLinkedMap();
        other.put("b", "x");
        other.put("a", new byte[] {1, 2});
        // Equality ignores insertion order and compares byte arrays by content, since each map
        // holds its own array.
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
        other.put("a", new byte[] {1, 3});
        assertNotEquals(one, other);
        // The lambda is an EnumLite whose number is 1; hashValue refuses it with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> ImmutableLinkedMap.hashValue((Internal.EnumLite) () -> 1));
    }
}
