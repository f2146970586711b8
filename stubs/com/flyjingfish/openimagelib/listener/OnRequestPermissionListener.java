// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.listener;

public interface OnRequestPermissionListener {
    void onCall(String[] permissions, boolean granted);
}
