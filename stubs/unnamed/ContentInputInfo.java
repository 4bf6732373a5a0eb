// Stand-in for AndroidX core's InputContentInfoCompat API 25 impl: hands on to the platform's InputContentInfo.
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public class ContentInputInfo {
    public final InputContentInfo info;

    public ContentInputInfo(Uri contentUri, ClipDescription description, Uri linkUri) {
        info = new InputContentInfo(contentUri, description, linkUri);
    }
}
