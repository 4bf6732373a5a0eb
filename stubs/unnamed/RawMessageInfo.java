// Stand-in for protobuf-lite's RawMessageInfo: carries a message's schema (here stripped to empty strings).
package unnamed;

final class RawMessageInfo {
    final GeneratedMessageBase defaultInstance;
    final String info;
    final Object[] objects;

    RawMessageInfo(GeneratedMessageBase defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
