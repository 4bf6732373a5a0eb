package unnamed;

public final class Symbols {
    /** Separates the parts of a hex macro that are sent with a delay between them. */
    public static final String DELAY_SEPARATOR = "\u231b";
}
