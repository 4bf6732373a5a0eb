// Stand-in for Material's SnackbarManager.Callback: how the manager shows and dismisses a snackbar.
package unnamed;

public interface SnackbarManagerCallback {
    void show();

    void dismiss(int event);
}
