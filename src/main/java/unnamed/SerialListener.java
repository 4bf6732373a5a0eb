package unnamed;

/** Implemented by the activity and the terminal: hands out the LE device list that outlives the fragments. */
public interface SerialListener {
    LogBuffer getLogBuffer();
}
