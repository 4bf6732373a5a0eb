/*
 * Holds a zero flags constant and fetches the empty protobuf extension registry when the class
 * loads.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

public abstract class Constants {

    public static final int DEFAULT_FLAGS = 0;

    static {
        ExtensionRegistryLite extensionRegistry = ExtensionRegistryLite.getEmptyRegistry();
    }


}
