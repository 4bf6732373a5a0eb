// Stand-in for AndroidX core's ContentInfoCompat.BuilderCompat: builds a content info.
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public interface ContentInfoBuilderOps {
    void setExtras(Bundle extras);

    void setFlags(int flags);

    void setLinkUri(Uri linkUri);

    ContentInfoWrapper build();
}
