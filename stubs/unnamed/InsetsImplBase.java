// Stand-in for AndroidX core's WindowInsetsCompat.BuilderImpl20: copies window insets.
package unnamed;

import android.view.WindowInsets;

public class InsetsImplBase {
    private final InsetsHolder source;

    public InsetsImplBase(InsetsHolder source) {
        this.source = source;
    }

    public InsetsHolder build() {
        return new InsetsHolder(new WindowInsets(source.values.insets));
    }
}
