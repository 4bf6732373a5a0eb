// Stand-in for the bundled libraries' argument check helper: throws on a bad argument.
package unnamed;

public final class df {
    public static void f(String message) {
        throw new IllegalArgumentException(message);
    }
}
