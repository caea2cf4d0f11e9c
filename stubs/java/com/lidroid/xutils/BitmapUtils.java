// Stand-in for xUtils 2 (not served by any registry): loads an image from a URL or a file into an
// ImageView off the UI thread, with the config calls the project's screens make.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(32);
    /** The address each view shows last; the views' own tags stay the caller's. */
    private static final Map<ImageView, String> SHOWN = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private int loadingImage;
    private int failedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private boolean memoryCacheEnabled = true;
    private volatile boolean paused;

    /**
     * The context is ignored in this stub, whereas xUtils uses it to locate its disk cache
     * directory.
     */
    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    /**
     * Disk caching never happens in this stub because the flag is dropped, unlike xUtils, whose
     * BitmapUtils keeps a disk cache of loaded images.
     */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    /** Called by PauseOnScrollListener: loads wait while the list flings. */
    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    public void display(final ImageView view, final String uri) {
        SHOWN.put(view, uri);
        Bitmap cached = memoryCacheEnabled && uri != null ? MEMORY.get(uri) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        if (TextUtils.isEmpty(uri)) {
            showFailed(view);
            return;
        }
        LOADER.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(uri);
                view.post(new Runnable() {
                    public void run() {
                        if (!uri.equals(SHOWN.get(view))) {
                            return;
                        }
                        if (bitmap == null) {
                            showFailed(view);
                        } else {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void showFailed(ImageView view) {
        if (failedImage != 0) {
            view.setImageResource(failedImage);
        }
    }

    private Bitmap load(String uri) {
        synchronized (this) {
            while (paused) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = bitmapConfig;
        Bitmap bitmap = null;
        try {
            if (uri.contains("://")) {
                URLConnection connection = new URL(uri).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    in.close();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(uri, options);
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap != null && memoryCacheEnabled) {
            MEMORY.put(uri, bitmap);
        }
        return bitmap;
    }
}
