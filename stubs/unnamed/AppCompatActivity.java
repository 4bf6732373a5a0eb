// Stand-in for AppCompat's AppCompatActivity: an Activity with a support action bar.
package unnamed;

import android.app.Activity;

public class AppCompatActivity extends Activity {
    public SupportActionBar getSupportActionBar() {
        return new SupportActionBar(this);
    }
}
