// Stand-in for protobuf-lite's GeneratedMessageInfoFactory: the factory for generated messages.
package unnamed;

public final class DefaultComponent implements Component {
    public static final DefaultComponent INSTANCE = new DefaultComponent();

    private DefaultComponent() {
    }
}
