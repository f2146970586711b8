// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;

/** Fetches an image through Glide's cache and stores it in the gallery with FileUtils, on a looper thread of its own. */
public class DownloadImageUtils {
    public static void save(Context context, String url) {
        Context appContext = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        HandlerThread worker = new HandlerThread("image-download");
        worker.start();
        new Handler(worker.getLooper()).post(() -> {
            String dir = null;
            try {
                File file = Glide.with(appContext).downloadOnly().load(url).submit().get();
                dir = FileUtils.save(appContext, file, false);
            } catch (Exception ignored) {
            }
            String result = dir == null ? "保存失败" : "已保存到" + dir;
            main.post(() -> Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show());
            worker.quitSafely();
        });
    }
}
