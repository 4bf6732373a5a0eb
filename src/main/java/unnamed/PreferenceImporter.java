package unnamed;

import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

/**
 * Stages imported settings in one editor: a value that differs from the stored one is put and
 * listed as changed, an equal one is listed as unchanged. A value of the wrong JSON type is
 * skipped and listed as invalid.
 */
public class PreferenceImporter {
    final SharedPreferences prefs;
    final ArrayList<String> changes;
    final SharedPreferences.Editor editor;
    final ArrayList<String> same;
    final JsonReader reader;
    final ArrayList<String> invalid;

    public PreferenceImporter(SharedPreferences prefs, ArrayList<String> changes, SharedPreferences.Editor editor,
                              ArrayList<String> same, JsonReader reader, ArrayList<String> invalid) {
        this.prefs = prefs;
        this.changes = changes;
        this.editor = editor;
        this.same = same;
        this.reader = reader;
        this.invalid = invalid;
    }

    private boolean changed(String key, Object value) {
        boolean changed = !Objects.equals(prefs.getAll().get(key), value);
        (changed ? changes : same).add(key);
        return changed;
    }

    public static void importString(PreferenceImporter p, String key, String value) {
        if (p.changed(key, value)) p.editor.putString(key, value);
    }

    public static void importInt(PreferenceImporter p, String key, int value) {
        if (p.changed(key, value)) p.editor.putInt(key, value);
    }

    public static void importBoolean(PreferenceImporter p, String key, boolean value) {
        if (p.changed(key, value)) p.editor.putBoolean(key, value);
    }

    public static void importStringSet(PreferenceImporter p, String key, Set<String> value) {
        if (p.changed(key, value)) p.editor.putStringSet(key, value);
    }

    /** Skips the value, so that the reader stands at the next name. */
    public static void rejectValue(PreferenceImporter p, String key, JsonToken token) throws IOException {
        Log.w("ConfigManager", "skip " + token + " value " + key);
        p.reader.skipValue();
        p.invalid.add(key);
    }
}
