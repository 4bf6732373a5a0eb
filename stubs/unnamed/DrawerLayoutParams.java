// Stand-in for AndroidX DrawerLayout.LayoutParams: a child's gravity, lock mode and drawer state.
package unnamed;

import android.view.ViewGroup;

public class DrawerLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravity;
    // 0 unlocked, 1 locked closed, 2 locked open
    public int lockMode;
    // the fraction of the drawer on screen, 0..1
    public float onScreen;
    public boolean peeking;
    public boolean opened;

    public DrawerLayoutParams(int width, int height, int gravity) {
        super(width, height);
        this.gravity = gravity;
    }
}
