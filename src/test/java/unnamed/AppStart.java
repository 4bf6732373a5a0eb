/*
 * Starts MainActivity under Robolectric with Bluetooth reported present, then prints the title,
 * the tabs, the visible menu items and the view tree under the fragment container. The printout is
 * for reading; the only check is that the action bar has two tabs.
 */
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

    @Override
    public void start() throws Exception {
        // Declares the Bluetooth feature to the shadow package manager before launch(), so the
        // activity starts as on a device that has it.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH, true);
        launch();
    }

    /**
     * Hidden views are skipped together with their whole subtree. Each level indents two more
     * spaces, and text views add their text in quotes.
     */
    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        // AdapterView is itself a ViewGroup, so it is checked first. Its items are printed as
        // fresh views from the adapter, built with a null convertView, rather than as its current
        // children.
        if (v instanceof android.widget.AdapterView)
            for (int i = 0; i < ((android.widget.AdapterView<?>) v).getCount(); i++)
                print(((android.widget.AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v), indent + "  ");
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void printsTheStartScreen() {
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < activity.getActionBar().getTabCount(); i++)
            System.out.println("Tab: " + activity.getActionBar().getTabAt(i).getText());
        System.out.println("Menu:");
        for (int i = 0; i < shadowOf(activity).getOptionsMenu().size(); i++)
            if (shadowOf(activity).getOptionsMenu().getItem(i).isVisible())
                System.out.println("  " + shadowOf(activity).getOptionsMenu().getItem(i).getTitle());
        print(activity.findViewById(R.id.fragment), "");
        // The only assertion; everything printed above is for inspection.
        assertEquals(2, activity.getActionBar().getTabCount());
    }
}
