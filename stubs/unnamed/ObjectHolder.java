// Stand-in for two classes merged: protobuf-lite's CompositeMessageInfoFactory (value: its factories) and Play services' connection-failed listener wrapper (value: the listener).
package unnamed;

public class ObjectHolder {
    public final Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
