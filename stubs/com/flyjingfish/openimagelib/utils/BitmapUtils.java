// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class BitmapUtils {
    /** File extension from the image's own MIME type, e.g. "png" for "image/png"; "jpeg" when unknown. */
    public static String getImageTypeWithMime(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mime = options.outMimeType;
        if (TextUtils.isEmpty(mime) || !mime.startsWith("image/")) {
            return "jpeg";
        }
        return mime.substring("image/".length());
    }
}
