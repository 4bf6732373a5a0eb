// Stand-in for AndroidX core's ContentInfoCompat: wraps the content info it reads from.
package unnamed;

public class ContentInfoWrapper {
    public final ContentInfoOps compat;

    public ContentInfoWrapper(ContentInfoOps compat) {
        this.compat = compat;
    }
}
