// Stand-in for Material's SnackbarManager.Callback: how the manager shows and dismisses a snackbar.
package unnamed;

public interface t8 {
    void show();

    void dismiss(int event);
}
