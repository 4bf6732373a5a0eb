/*
 * Adds nothing to MessageBuilderBase; it only passes the owner message up.
 */
package unnamed;

public final class LiteExtension extends MessageBuilderBase {
    public LiteExtension(GeneratedMessageBase owner) {
        super(owner);
    }
}
