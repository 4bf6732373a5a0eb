// Stand-in for AndroidX core's ContentInfoCompat.Compat: reads a content info.
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ContentInfoOps {
    int getFlags();

    ClipData getClip();

    int getSource();

    ContentInfo getContentInfo();
}
