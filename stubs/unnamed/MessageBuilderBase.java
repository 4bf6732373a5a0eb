// Stand-in for protobuf-lite's GeneratedMessageLite.Builder: copies the message on first write, builds it.
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MessageBuilderBase {
    protected GeneratedMessageBase instance;
    private boolean ownsInstance;

    protected MessageBuilderBase(GeneratedMessageBase defaultInstance) {
        instance = defaultInstance;
    }

    /** Before a write: the default instance or a built message is replaced by a private copy. */
    protected final void copyOnWrite() {
        if (ownsInstance) {
            return;
        }
        GeneratedMessageBase copy = (GeneratedMessageBase) instance.dynamicMethod(4);
        if (!instance.isDefaultInstance()) {
            try {
                for (Field field : instance.getClass().getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(instance));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        instance = copy;
        ownsInstance = true;
    }

    public GeneratedMessageBase build() {
        ownsInstance = false;
        return instance;
    }
}
