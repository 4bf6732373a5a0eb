// Stand-in for AppCompat's AppCompatActivity: an Activity with a support action bar.
package unnamed;

import android.app.Activity;

public class i3 extends Activity {
    public SupportActionBar n() {
        return new SupportActionBar(this);
    }
}
