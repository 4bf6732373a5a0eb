package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: MainActivity under Robolectric, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends TerminalTestBase {

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void printsTheStartScreen() {
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Menu:");
        for (int i = 0; i < shadowOf(activity).getOptionsMenu().size(); i++)
            if (shadowOf(activity).getOptionsMenu().getItem(i).isVisible())
                System.out.println("  " + shadowOf(activity).getOptionsMenu().getItem(i).getTitle());
        print(activity.findViewById(R.id.fragment), "");
        assertEquals("Terminal", activity.getTitle().toString());
    }
}
