package unnamed;

/**
 * Base of the app's activity.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public TitleBar getTitleBar() {
        return new TitleBar(this);
    }
}
