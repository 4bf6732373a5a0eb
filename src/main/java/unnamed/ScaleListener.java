/*
 * Changes the output view's text size during a pinch and, once the pinch ends, stores the size in
 * sp in the default preferences.
 */
package unnamed;

import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of the output. The new text size is kept in the settings when the gesture ends.
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final TerminalFragment fragment;

    public ScaleListener(TerminalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so multiplying the current size
        // compounds the zoom step by step.
        fragment.outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.outputView.getTextSize() * detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Pixels become sp through scaledDensity, rounded, with a floor of 1. Example: 42 px at
        // scaledDensity 3 stores "14".
        int sp = Math.max(1, Math.round(fragment.outputView.getTextSize() / fragment.getResources().getDisplayMetrics().scaledDensity));
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                .putString(fragment.getString(R.string.pref_text_size_key), String.valueOf(sp)).apply();
    }
}
