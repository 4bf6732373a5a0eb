// Stand-in for AppCompat's MenuBuilder under the name ConfigManager uses: the menu of MenuBuilder.
package unnamed;

public class MenuModel extends MenuBuilder {
}
