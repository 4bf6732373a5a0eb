/*
 * Edits one macro button's settings in the default SharedPreferences. onCreateView fills the views
 * from keys built with the "index" argument, and onPause writes each view back to the same key it
 * was read from, so the view must exist before the fragment is paused. Missing keys show defaults:
 * the label "M" plus the index, empty text, zero numbers and unchecked boxes.
 */
package unnamed;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * Editor of one macro button, given by the "index" argument (its tag). The settings are saved
 * when the editor is left, in the keys and types the terminal reads.
 */
public class MacroFragment extends Fragment {
    /** Input modes in the order of the spinner: text, hex, one packet per line. */
    public static final int[] INPUT_MODES = {0, 1, 3};
    /**
     * Set in onCreateView; onPause and number() read it.
     */
    public View view;

    public MacroFragment(int kind) {
    }

    public static String defaultLabel(int index) {
        return "M" + index;
    }

    public final String key(int format) {
        // The resource string is a format pattern that takes the macro index. Locale.US keeps the
        // digits ASCII, so the keys match whatever the device locale is.
        return String.format(Locale.US, getString(format), getArguments().getInt("index"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view = inflater.inflate(R.layout.fragment_macro, container, false);
        ((TextView) view.findViewById(R.id.macro_label)).setText(prefs.getString(key(R.string.send_button_text), defaultLabel(getArguments().getInt("index"))));
        ((TextView) view.findViewById(R.id.macro_text)).setText(prefs.getString(key(R.string.preference_macro_text), ""));
        // Stored modes 0, 1 and 3 map to spinner positions 0, 1 and 2. Any other stored value
        // shows as position 0 and is later saved back as 0.
        int mode = prefs.getInt(key(R.string.preference_macro_input_mode), 0);
        ((Spinner) view.findViewById(R.id.macro_input_mode)).setSelection(mode == 3 ? 2 : mode == 1 ? 1 : 0);
        ((Spinner) view.findViewById(R.id.macro_type)).setSelection(prefs.getInt(key(R.string.preference_macro_type), 0));
        ((TextView) view.findViewById(R.id.macro_part_delay)).setText(String.valueOf(prefs.getInt(key(R.string.preference_macro_repeat), 0)));
        ((CheckBox) view.findViewById(R.id.macro_toggle)).setChecked(prefs.getBoolean(key(R.string.preference_macro_add_newline_hex), false));
        ((CheckBox) view.findViewById(R.id.macro_endless)).setChecked(prefs.getBoolean(key(R.string.preference_macro_local_echo), false));
        ((TextView) view.findViewById(R.id.macro_repeat_count)).setText(String.valueOf(prefs.getInt(key(R.string.preference_macro_nl), 0)));
        ((TextView) view.findViewById(R.id.macro_repeat_delay)).setText(String.valueOf(prefs.getInt(key(R.string.preference_macro_delay), 0)));
        return view;
    }

    public final int number(int id) {
        // The leading "0" makes an empty field read as 0, and "12" parses as "012", that is 12.
        // Text that is not a plain non-negative int, such as "-5" or an overflowing value, throws
        // NumberFormatException.
        return Integer.parseInt("0" + ((TextView) view.findViewById(id)).getText());
    }

    @Override
    public void onPause() {
        super.onPause();
        // INPUT_MODES turns the spinner position back into the stored mode, so position 2 saves 3.
        // apply() stores the edits asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putString(key(R.string.send_button_text), ((TextView) view.findViewById(R.id.macro_label)).getText().toString())
                .putString(key(R.string.preference_macro_text), ((TextView) view.findViewById(R.id.macro_text)).getText().toString())
                .putInt(key(R.string.preference_macro_input_mode), INPUT_MODES[((Spinner) view.findViewById(R.id.macro_input_mode)).getSelectedItemPosition()])
                .putInt(key(R.string.preference_macro_type), ((Spinner) view.findViewById(R.id.macro_type)).getSelectedItemPosition())
                .putInt(key(R.string.preference_macro_repeat), number(R.id.macro_part_delay))
                .putBoolean(key(R.string.preference_macro_add_newline_hex), ((CheckBox) view.findViewById(R.id.macro_toggle)).isChecked())
                .putBoolean(key(R.string.preference_macro_local_echo), ((CheckBox) view.findViewById(R.id.macro_endless)).isChecked())
                .putInt(key(R.string.preference_macro_nl), number(R.id.macro_repeat_count))
                .putInt(key(R.string.preference_macro_delay), number(R.id.macro_repeat_delay))
                .apply();
    }
}
