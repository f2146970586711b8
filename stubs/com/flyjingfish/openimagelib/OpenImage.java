// Stand-in for the OpenImage image viewer library (not served): shows the image messages of a
// list in a full-screen dialog, one at a time, with an optional download button (content
// description 下载).
package com.flyjingfish.openimagelib;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.flyjingfish.openimagelib.beans.DownloadParams;
import com.flyjingfish.openimagelib.beans.OpenImageUrl;
import com.flyjingfish.openimagelib.enums.MediaType;
import com.flyjingfish.openimagelib.listener.MediaActionCallback;
import com.flyjingfish.openimagelib.listener.OnPermissionsInterceptListener;
import com.flyjingfish.openimagelib.listener.SourceImageViewIdGet;
import com.flyjingfish.openimagelib.utils.DownloadImageUtils;

import java.util.ArrayList;
import java.util.List;

public class OpenImage {
    private final Context context;
    private final List<OpenImageUrl> images = new ArrayList<>();
    private int clickPosition = 0;
    private MediaActionCallback mediaActionCallback;
    private OnPermissionsInterceptListener permissionsInterceptListener;
    private DownloadParams downloadParams;
    private int current;

    private OpenImage(Context context) {
        this.context = context;
    }

    public static OpenImage with(Context context) {
        return new OpenImage(context);
    }

    /** The viewer opens without a transition from the clicked row, so it needs neither the list nor the row's image view. */
    public OpenImage setClickRecyclerView(RecyclerView recyclerView, SourceImageViewIdGet<? extends OpenImageUrl> idGet) {
        return this;
    }

    /** The source image's scale type serves only that transition; the viewer fits each image to the screen. */
    public OpenImage setSrcImageViewScaleType(ImageView.ScaleType scaleType, boolean autoSetScaleType) {
        return this;
    }

    /** Positions keep counting every item of the list; only image items are shown. */
    public OpenImage setImageUrlList(List<? extends OpenImageUrl> list) {
        images.clear();
        images.addAll(list);
        return this;
    }

    public OpenImage setMediaActionCallback(MediaActionCallback callback) {
        this.mediaActionCallback = callback;
        return this;
    }

    public OpenImage setOnPermissionsInterceptListener(OnPermissionsInterceptListener listener) {
        this.permissionsInterceptListener = listener;
        return this;
    }

    public OpenImage setShowDownload(DownloadParams params) {
        this.downloadParams = params;
        return this;
    }

    public OpenImage setClickPosition(int position) {
        this.clickPosition = position;
        return this;
    }

    public void show() {
        List<OpenImageUrl> shown = new ArrayList<>();
        int clickIndex = 0;
        for (int i = 0; i < images.size(); i++) {
            OpenImageUrl item = images.get(i);
            if (item.getType() == MediaType.IMAGE) {
                if (i <= clickPosition) {
                    clickIndex = shown.size();
                }
                shown.add(item);
            }
        }
        if (context == null || shown.isEmpty()) {
            return;
        }
        current = Math.min(clickIndex, shown.size() - 1);
        // The viewer is a full-screen dialog over the calling screen here, unlike the OpenImage
        // library, which opens a viewer activity of its own.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        load(imageView, shown.get(current));
        // A tap on the left or right third pages through the images; a tap in the middle closes.
        imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            // Taps on the side thirds are the only way to page, and there is no pinch zoom, unlike
            // the library, whose pages swipe and zoom.
            float third = v.getWidth() / 3f;
            if (event.getX() < third && current > 0) {
                load(imageView, shown.get(--current));
            } else if (event.getX() > 2 * third && current < shown.size() - 1) {
                load(imageView, shown.get(++current));
            } else if (event.getX() >= third && event.getX() <= 2 * third) {
                dialog.dismiss();
            }
            return true;
        });
        if (downloadParams != null) {
            ImageView download = new ImageView(context);
            download.setImageResource(downloadParams.downloadSrc);
            download.setContentDescription("下载");
            FrameLayout.LayoutParams lp = downloadParams.downloadLayoutParams != null
                    ? downloadParams.downloadLayoutParams
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.addView(download, lp);
            download.setOnClickListener(v -> download(shown.get(current)));
        }
        dialog.setContentView(root);
        dialog.show();
    }

    private void load(ImageView imageView, OpenImageUrl item) {
        Glide.with(imageView).load(item.getImageUrl()).thumbnail(Glide.with(imageView).load(item.getCoverImageUrl())).into(imageView);
    }

    private void download(OpenImageUrl item) {
        if (mediaActionCallback != null) {
            mediaActionCallback.onDownload(item);
        }
        String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[0];
        if (permissionsInterceptListener != null && context instanceof FragmentActivity) {
            permissionsInterceptListener.requestPermission((FragmentActivity) context, permissions, (p, granted) -> {
                if (granted) {
                    DownloadImageUtils.save(context, item.getImageUrl());
                }
            });
        } else {
            DownloadImageUtils.save(context, item.getImageUrl());
        }
    }
}
