package unnamed;

import java.util.Date;

/** Where settings import reports to: the terminal shows the status line (HTML) in its output. */
public interface TerminalOutput {
    void appendStatus(Date date, String str, Exception e);
}
