// Stand-in for AndroidX core's WindowInsetsCompat.BuilderImpl30: copies as the base does.
package unnamed;

public class InsetsImplApi30 extends InsetsImplApi29 {
    public InsetsImplApi30(InsetsHolder source) {
        super(source);
    }
}
