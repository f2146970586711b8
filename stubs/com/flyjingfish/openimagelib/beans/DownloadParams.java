// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.beans;

import android.widget.FrameLayout;

/** Look and place of the viewer's download button. */
public class DownloadParams {
    public int downloadSrc;
    public FrameLayout.LayoutParams downloadLayoutParams;
}
