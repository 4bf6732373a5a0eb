package unnamed;

/**
 * Base of the app's activity.
 */
public abstract class BaseActivity extends i3 {
    public TitleBar getTitleBar() {
        return new TitleBar(this);
    }
}
