// Stand-in for protobuf-lite's GeneratedMessageLite: default-instance registry and builders.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GeneratedMessageBase {
    private static final Map<Class<?>, GeneratedMessageBase> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    protected static <T extends GeneratedMessageBase> void registerDefaultInstance(Class<T> type, T instance) {
        DEFAULT_INSTANCES.put(type, instance);
    }

    final boolean isDefaultInstance() {
        return DEFAULT_INSTANCES.get(getClass()) == this;
    }

    /** 4: a new mutable instance, 5: a new builder over the default instance. */
    protected abstract Object dynamicMethod(int method);

    protected final MessageBuilderBase createBuilder() {
        return (MessageBuilderBase) dynamicMethod(5);
    }
}
