// Stand-in for protobuf-lite's MessageInfoFactory, as a type only.
package unnamed;

public interface Component {
}
