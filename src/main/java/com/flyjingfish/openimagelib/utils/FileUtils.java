/*
 * Saves a local image or video file into the shared media collection and copies files between
 * paths. `save` picks an extension, inserts a MediaStore entry named after the current time under
 * Movies/ or Pictures/, streams the file's bytes into that entry and then calls `refresh` to clear
 * its pending flag. If the insert fails, `save` returns null; if the copy fails, it deletes the
 * entry and returns null. For videos the extension comes from `getFileExtension`, which reads the
 * file's MIME type with MediaMetadataRetriever. `copySdcardFile` is a separate plain stream copy
 * that reports success as a boolean.
 */
package com.flyjingfish.openimagelib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class FileUtils {
    /**
     * Returns the relative folder the file landed in ("Movies/" or "Pictures/"), not its name or
     * URI, so a caller can only show where it went. For example, a video whose MIME type maps to
     * "mp4" and is saved at millisecond 12345 becomes "12345.mp4" with MIME type "video/mp4".
     */
    public static String save(Context context, File sourceFile, boolean isVideo) {
        String timeStamp = "" + System.currentTimeMillis();
        String sourceFilePath = sourceFile.getAbsolutePath();
        String ex;
        if (isVideo) {
            try {
                // getFileExtension can throw if the file cannot be read as media, and returns null for
                // an unknown MIME type. Either case falls back to "mp4".
                ex = getFileExtension(context, sourceFile);
            }catch (Throwable throwable){
                ex = null;
            }
            if (TextUtils.isEmpty(ex)) {
                ex = "mp4";
            }
        } else {
            // For images the extension is taken from BitmapUtils as is; it is also used after
            // "image/" as the MIME subtype.
            ex = BitmapUtils.getImageTypeWithMime(context, sourceFilePath);
        }
        String displayName = timeStamp + "." + ex;
        ContentResolver mContentResolver = context.getContentResolver();
        OutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ContentValues mContentValues = new ContentValues();
        String relativePath = (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/";
        mContentValues.put("description", displayName);
        mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, (isVideo ? "video/" : "image/") + ex);
        mContentValues.put(MediaStore.MediaColumns.TITLE, displayName);
        mContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // The insert creates the entry before any bytes exist; a null URI means the provider
        // refused it, and nothing needs cleaning up.
        Uri uri = mContentResolver.insert(isVideo ?
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI :
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContentValues);
        if (uri == null) {
            return null;
        }
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(sourceFile.getAbsolutePath()));
            // If openOutputStream returns null, no bytes are written but the entry is still
            // refreshed and the path is returned.
            outputStream = mContentResolver.openOutputStream(uri);
            if (outputStream != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = bufferedInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            }
            refresh(mContentResolver, uri);
        } catch (Exception e) {
            // The entry inserted above would stay behind empty.
            mContentResolver.delete(uri, null, null);
            return null;
        }finally {
            // Each stream is closed in its own try, so a failing close on the output still lets
            // the input be closed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        return relativePath;
    }

    /**
     * Returns true only when every byte has been read and written without an exception; any
     * failure to open, read or write yields false. A partial target file may remain on failure.
     */
    static boolean copySdcardFile(File fromFile, File toFile) {
        FileInputStream ins = null;
        FileOutputStream out = null;
        boolean isSuccess = false;
        try {
            ins = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int len;
            // Stops on -1 at end of stream; read never returns 0 here because the buffer is never
            // empty.
            while ((len = ins.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            isSuccess = true;
        } catch (Exception e) {
            isSuccess = false;
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return isSuccess;
    }

    /**
     * Writes IS_PENDING = 0 to the given entry, using the Images column name also for video URIs.
     */
    static void refresh(ContentResolver mContentResolver, Uri uri) {
        ContentValues mContentValues = new ContentValues();
        //最后通知图库更新
        mContentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
        mContentResolver.update(uri, mContentValues, null, null);
    }

    /**
     * Returns the extension for the file's container MIME type, for example "video/mp4" gives
     * "mp4". It can throw if setDataSource cannot read the file, which is why `save` wraps the
     * call.
     */
    static String getFileExtension(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context.getApplicationContext(), Uri.fromFile(file));
            String type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            MimeTypeMap singleton = MimeTypeMap.getSingleton();
            return singleton.getExtensionFromMimeType(type);
        } finally {
            try {
                // Releases the retriever's native resources in every case, including when
                // setDataSource throws.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
