// Stand-in for the bundled libraries' argument check helper: throws on a bad argument.
package unnamed;

public final class ArgumentCheck {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
