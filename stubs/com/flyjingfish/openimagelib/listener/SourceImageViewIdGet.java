// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.listener;

import com.flyjingfish.openimagelib.beans.OpenImageUrl;

/** Id of the image view inside a clicked list row. */
public interface SourceImageViewIdGet<T extends OpenImageUrl> {
    int getImageViewId(T data, int position);
}
