// Stand-in for AndroidX core's WindowInsetsCompat.BuilderImpl29: copies as the base does.
package unnamed;

public class InsetsImplApi29 extends InsetsImplBase {
    public InsetsImplApi29(InsetsHolder source) {
        super(source);
    }
}
