package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the output view's touches to the pinch detector; scrolling and selection still get them.
 */
public class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final TerminalFragment fragment;

    public TouchHandler(int kind, TerminalFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        fragment.scaleDetector.onTouchEvent(event);
        return false;
    }
}
