// Stand-in for protobuf-lite's Internal.EnumLite: map values of this type have no stable hash.
package unnamed;

public interface LiteMessage {
}
