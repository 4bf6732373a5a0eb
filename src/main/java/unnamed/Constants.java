package unnamed;

public abstract class Constants {

    public static final int DEFAULT_FLAGS = 0;

    static {
        ExtensionRegistry extensionRegistry = ExtensionRegistry.DEFAULT;
    }


}
