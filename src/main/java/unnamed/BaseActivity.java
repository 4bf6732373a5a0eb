package unnamed;

/**
 * Base of the app's activity.
 */
public abstract class BaseActivity extends i3 {
}
