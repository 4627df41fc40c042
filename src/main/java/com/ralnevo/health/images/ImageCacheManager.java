/*
 * Builds the one Volley ImageLoader used for pictures, backed by either an in-memory LRU map or a
 * folder of files. init picks the cache and must run before getImageLoader returns anything but
 * null. The loader sends its requests through RequestManager's shared queue. On a miss the cache
 * returns null, and the loader fetches the picture and hands it back through putBitmap.
 */
package com.ralnevo.health.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.ralnevo.health.https.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Volley image loader with the cache that init names: DISK keeps the pictures as files under the
 * app's cache folder, MEMORY keeps them in an LRU map; either is bounded by cacheSize bytes.
 */
public class ImageCacheManager {

    public enum CacheType {
        DISK, MEMORY
    }

    private static ImageCacheManager instance;
    private ImageLoader imageLoader;

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * cacheSize is bytes for both kinds. format and quality are used only by the disk cache, and
     * uniqueName is the folder name under the cache directory.
     */
    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat format, int quality, CacheType type) {
        ImageLoader.ImageCache cache = type == CacheType.DISK
                ? new DiskCache(new File(context.getCacheDir(), uniqueName), cacheSize, format, quality)
                : new MemoryCache(cacheSize);
        imageLoader = new ImageLoader(RequestManager.getInstance(context).getRequestQueue(), cache);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * The file name is the URL's hash in hex plus its length. For example, "a" has hashCode 97, so
     * its file name is "61_1".
     */
    private static String fileName(String url) {
        return Integer.toHexString(url.hashCode()) + "_" + url.length();
    }

    static class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        MemoryCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are weighed in bytes, so maxBytes bounds pixel memory. A 100×100 ARGB_8888
            // bitmap has 400 bytes per row, so it weighs 40,000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    static class DiskCache implements ImageLoader.ImageCache {
        private final File dir;
        private final long maxBytes;
        private final Bitmap.CompressFormat format;
        private final int quality;

        DiskCache(File dir, long maxBytes, Bitmap.CompressFormat format, int quality) {
            this.dir = dir;
            this.maxBytes = maxBytes;
            this.format = format;
            this.quality = quality;
            dir.mkdirs();
        }

        @Override
        public Bitmap getBitmap(String url) {
            File file = new File(dir, fileName(url));
            // A missing file gives null, which makes the loader fetch the picture again.
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            File file = new File(dir, fileName(url));
            try {
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(format, quality, out);
                out.close();
            } catch (IOException e) {
                // A write that fails deletes the partly written file, so a broken file is not
                // decoded later.
                file.delete();
            }
            // The folder is trimmed after every write, so the new file counts toward the limit
            // right away.
            trim();
        }

        /** Drops the oldest files until the folder fits in maxBytes. */
        private void trim() {
            // listFiles is null when the folder cannot be listed; then nothing is trimmed.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File f : files) {
                total += f.length();
            }
            while (total > maxBytes) {
                File oldest = null;
                for (File f : files) {
                    // The array is a snapshot, so files deleted in earlier passes are skipped by
                    // the exists check.
                    if (f.exists() && (oldest == null || f.lastModified() < oldest.lastModified())) {
                        oldest = f;
                    }
                }
                // The length is read before deleting, since a deleted file reports length 0.
                total -= oldest.length();
                oldest.delete();
            }
        }
    }
}
