// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.listener;

import com.flyjingfish.openimagelib.beans.OpenImageUrl;

public interface MediaActionCallback {
    void onDownload(OpenImageUrl openImageUrl);
}
