package unnamed;

import java.util.ArrayList;

/** The LE device list, kept by the activity so that it survives the devices fragment. */
public class LogBuffer {
    public ArrayList devices = new ArrayList();
    /** Placeholder entry of the last used device, or null. */
    public Object lastDevice;
    public boolean scanFinished;
}
