package unnamed;

import java.util.List;

/**
 * Texts sent while connected, oldest first. Sending a text again moves it to the end.
 */
public class SendHistory {
    public List<String> entries;
    public boolean enabled;

    public void add(String text) {
        if (!enabled || text.isEmpty())
            return;
        entries.remove(text);
        entries.add(text);
    }
}
