/*
 * Downloads an image from a URL, scales it to a 48×48 icon and a 128×128 thumbnail, and caches the
 * pair per URL in one shared LRU cache bounded in bytes. loadBitmap answers from the cache at
 * once, or starts an AsyncTask that fetches and decodes off the main thread, stores the pair, and
 * reports back through a BitmapCallback on the main thread.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapLoader {
    private static final BitmapLoader INSTANCE = new BitmapLoader();

    /**
     * Keyed by URL. Each value is a two-slot array with the icon at lowIndex and the thumbnail at
     * highIndex.
     */
    private final LruCache<String, Bitmap[]> bitmapCache;

    // cache up to 12 megabytes, or a quarter of the maximum heap if that is smaller.
    private final int maxCacheBytes = 12 * 1024 * 1024;

    private final int thumbWidth = 128;
    private final int thumbHeight = 128;

    private final int iconWidth = 48;
    private final int iconHeight = 48;

    private final int lowIndex = 0;
    private final int highIndex = 1;

    public BitmapLoader() {
        // The inner min keeps the long from maxMemory within int range before the cast.
        final int cacheSize = Math.min(
                maxCacheBytes,
                (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4));
        // Capacity is counted in bytes because sizeOf returns summed byte counts. For ARGB_8888
        // the icon is 9216 bytes and the thumbnail 65536, so one URL costs 74752 bytes and about
        // 168 URLs fit in 12 MB.
        bitmapCache = new LruCache<String, Bitmap[]>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap[] value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap[] bitmaps) {
                return bitmaps[lowIndex].getByteCount() + bitmaps[highIndex].getByteCount();
            }
        };
    }

    public static BitmapLoader getInstance() {
        return INSTANCE;
    }


    public void loadBitmap(final String url, final BitmapCallback callback) {
        // A hit calls onLoaded synchronously on the caller's thread, before this method returns. A
        // miss calls back later on the main thread.
        final Bitmap[] bitmaps = bitmapCache.get(url);
        if (bitmaps != null) {
            if (callback != null) {
                callback.onLoaded(url, bitmaps[lowIndex], bitmaps[highIndex]);
            }
        } else {
            new AsyncTask<Void, Void, Bitmap[]>() {
                @Override
                protected Bitmap[] doInBackground(Void[] voids) {
                    return loadBitmaps(voids);
                }

                protected Bitmap[] loadBitmaps(Void[] voids) {
                    // An image that can't be read or decoded gives null.
                    try (InputStream in = new URL(url).openStream()) {
                        Bitmap source = BitmapFactory.decodeStream(in);
                        if (source == null) {
                            return null;
                        }
                        Bitmap[] loaded = new Bitmap[2];
                        loaded[lowIndex] = Bitmap.createScaledBitmap(source, iconWidth, iconHeight, true);
                        loaded[highIndex] = Bitmap.createScaledBitmap(source, thumbWidth, thumbHeight, true);
                        // Runs on the worker thread. A failed decode or IOException caches
                        // nothing, so the next request for that URL downloads again.
                        bitmapCache.put(url, loaded);
                        return loaded;
                    } catch (IOException e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap[] result) {
                    deliverBitmaps(result);
                }

                // Runs on the main thread after doInBackground. A null result is reported as
                // onError with an IllegalArgumentException.
                protected void deliverBitmaps(Bitmap[] bitmaps) {
                    if (bitmaps == null) {
                        if (callback != null) {
                            callback.onError(
                                    url, new IllegalArgumentException("got null bitmaps"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoaded(url, bitmaps[lowIndex], bitmaps[highIndex]);
                        }
                    }
                }
            }.execute();
        }
    }

    public static abstract class BitmapCallback {

        /**
         * Invoked once the bitmaps can be delivered.
         */
        public abstract void onLoaded(String imageUrl, Bitmap iconBitmap, Bitmap bitmap);

        /**
         * Invoked when loading fails; prints the stack trace by default.
         */
        @SuppressWarnings("unused")
        public void onError(String imageUrl, Exception e) {
            e.printStackTrace();
        }
    }


}
