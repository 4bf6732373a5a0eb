// Stand-in for AndroidX core's MenuProvider, with the item argument dropped: true when it handled the selected item.
package unnamed;

public interface MenuProvider {
    boolean onItemSelected();
}
