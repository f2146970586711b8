// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.listener;

import androidx.fragment.app.FragmentActivity;

public interface OnPermissionsInterceptListener {
    void requestPermission(FragmentActivity activity, String[] permissions, OnRequestPermissionListener listener);
}
