package unnamed;

/**
 * Calls back into the terminal: run() connects once the permission is granted, select() puts a
 * text picked from the send history into the input field.
 */
public class FragmentCallback implements Runnable {
    public final TerminalFragment fragment;

    public FragmentCallback(TerminalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.connect();
    }

    public void select(String text) {
        fragment.inputField.setText(text);
    }
}
