package unnamed;

/** The terminal a settings import reports to. */
public class TerminalSession {
    public final TerminalOutput output;

    public TerminalSession(TerminalOutput output) {
        this.output = output;
    }
}
