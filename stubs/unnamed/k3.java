// Stand-in for AppCompat's AppCompatButton: a Button styled by its default style attribute.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class k3 extends Button {
    public k3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
