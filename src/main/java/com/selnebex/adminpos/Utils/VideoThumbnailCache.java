/*
 * Shows a thumbnail for a video URL in an ImageView, checking two cache levels before extracting a
 * frame. It looks in memory first, then for a JPEG on disk. Only if both miss does it start a
 * background thread that extracts a frame, stores it in both caches and posts it to the view. Both
 * caches are static, so all instances share them, and the first constructor call fixes their size
 * and directory.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoThumbnailCache {

    private static LruCache<String, Bitmap> memoryCache;
    private static File cacheDir;

    public VideoThumbnailCache(Context context) {
        if (memoryCache == null) {
            // sizeOf counts kilobytes, so the limit is an eighth of the heap. A 256 MB heap gives
            // 262,144 / 8 = 32,768 KB.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 8;
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "video_thumbnails");
            if (!cacheDir.exists()) cacheDir.mkdirs();
        }
    }

    public void generateThumbnailOrError(String videoUrl, ImageView imageView, Drawable error) {
        // The key is the URL's hash code as a decimal string. It names both the memory entry and
        // the disk file, so the same URL always maps to the same thumbnail.
        String key = String.valueOf(videoUrl.hashCode());
        Bitmap bitmap = memoryCache.get(key);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        File file = new File(cacheDir, key + ".jpg");
        // If the file exists but cannot be decoded, the code falls through, regenerates the
        // thumbnail and overwrites the file.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
                imageView.setImageBitmap(bitmap);
                return;
            }
        }

        // Generar en segundo plano
        new Thread(() -> {
            Bitmap thumb = extractThumbnail(videoUrl);
            if (thumb != null) {
                memoryCache.put(key, thumb);
                saveBitmapToCache(thumb, file);
                // setImageBitmap must run on the UI thread, so the bitmap is posted to the view
                // rather than set from this worker thread. If extraction returns null, the view is
                // left unchanged.
                imageView.post(() -> imageView.setImageBitmap(thumb));
            }
        }).start();
    }

    private Bitmap extractThumbnail(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap<>());
            // This takes the sync frame closest to time zero, which avoids decoding frames in
            // between. An empty header map is passed for network sources.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {}
        }
    }

    private void saveBitmapToCache(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
