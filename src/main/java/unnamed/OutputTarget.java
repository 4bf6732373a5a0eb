package unnamed;

/**
 * A newly created output file: its stream, file name and folder.
 */
public class OutputTarget {
    public Object stream, name, folder;
}
