// Stand-in for TuSdk's entry point (the SDK is not served). It plays the filters (none to load,
// so checkFilterManager reports ready on the main looper), the album and the editor. The album
// is a folder: the system property tusdk.album.dir, else the app's external Pictures folder
// (else files/Pictures); shown, it picks the newest picture there or in a folder just below
// (writing a new 320x240 JPEG first when there is none) and hands it to the delegate on the main
// looper, with the album screen as the last fragment.
package org.lasque.tusdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditComponent;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;
import org.lasque.tusdk.impl.components.base.TuSdkHelperComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The album takes no input: showComponent opens an empty TuFragment and, on a later main-looper
 * turn, reports a picture taken from the folder without waiting for anyone, whereas TuSdk's album
 * component lets the user choose the photo.
 */
public class TuSdk {

    private static final FilterManager FILTER_MANAGER = new FilterManager();

    public static void checkFilterManager(final FilterManager.FilterManagerDelegate delegate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onFilterManagerInited(FILTER_MANAGER);
            }
        });
    }

    public static TuSdkComponent albumCommponent(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new AlbumComponent(activity, delegate);
    }

    public static TuEditComponent editCommponent(TuFragment fragment, TuSdkComponent.TuSdkComponentDelegate delegate) {
        return new TuEditComponent(fragment, delegate);
    }

    private static class AlbumComponent extends TuSdkComponent {
        private final Activity activity;

        AlbumComponent(Activity activity, TuSdkComponentDelegate delegate) {
            super(delegate);
            this.activity = activity;
        }

        @Override
        public TuSdkComponent showComponent() {
            final TuFragment albumScreen = new TuFragment();
            new TuSdkHelperComponent(activity).presentModalNavigationActivity(albumScreen, true);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pick(albumScreen);
                }
            });
            return this;
        }

        private void pick(TuFragment albumScreen) {
            TuSdkResult result = new TuSdkResult();
            try {
                String rootName = System.getProperty("tusdk.album.dir");
                File root = rootName != null ? new File(rootName) : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (root == null) {
                    root = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
                }
                File picked = newest(root, null, true);
                if (picked == null) {
                    picked = writePicture(root);
                }
                result.imageFile = picked;
                result.imageSqlInfo = new ImageSqlInfo();
                result.imageSqlInfo.name = picked.getName();
                result.imageSqlInfo.path = picked.getAbsolutePath();
            } catch (IOException e) {
                delegate.onComponentFinished(null, new Error("album failed: " + e.getMessage(), e), albumScreen);
                return;
            }
            delegate.onComponentFinished(result, null, albumScreen);
        }

        private static File newest(File dir, File best, boolean descend) {
            File[] files = dir.listFiles();
            if (files == null) {
                return best;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    if (descend) {
                        best = newest(file, best, false);
                    }
                } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)")
                        && (best == null || file.lastModified() > best.lastModified())) {
                    best = file;
                }
            }
            return best;
        }

        private static File writePicture(File dir) throws IOException {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long now = System.currentTimeMillis();
            File file = new File(dir, "IMG_" + now + ".jpg");
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.rgb(200, (int) (now % 200), 120));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawRect(80, 60, 240, 180, paint);
            OutputStream out = new FileOutputStream(file);
            try {
                if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("cannot encode " + file);
                }
            } finally {
                out.close();
            }
            picture.recycle();
            return file;
        }
    }
}
