// Stand-in for TuSdk's camera screen (the SDK is not served). It plays the camera: once shown
// (resumed) it "captures" at once, drawing a 320x240 picture and writing it as a JPEG into the
// album folder (the system property tusdk.album.dir, else the app's external Pictures folder,
// then the album name) or, without setSaveToAlbum(true), the app's cache folder; the result goes
// to the delegate on the main looper, onTuCameraFragmentCapturedAsync first, then (if that
// returns false) onTuCameraFragmentCaptured; a write failure goes to onComponentError.
package org.lasque.tusdk.impl.components.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.lasque.tusdk.core.ImageSqlInfo;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TuCameraFragment extends TuFragment {

    public interface TuCameraFragmentDelegate {
        void onComponentError(TuFragment fragment, TuSdkResult result, Error error);

        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);
    }

    boolean saveToAlbum;
    String saveToAlbumName;
    private TuCameraFragmentDelegate delegate;
    private boolean captured;

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The viewfinder: a black screen over the activity that takes all touches.
        FrameLayout viewfinder = new FrameLayout(inflater.getContext());
        viewfinder.setBackgroundColor(Color.BLACK);
        viewfinder.setClickable(true);
        return viewfinder;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!captured) {
            captured = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    capture();
                }
            });
        }
    }

    private void capture() {
        Activity activity = getActivity();
        if (activity == null || delegate == null) {
            return;
        }
        TuSdkResult result = new TuSdkResult();
        try {
            File dir;
            if (saveToAlbum) {
                String root = System.getProperty("tusdk.album.dir");
                dir = root != null ? new File(root) : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
                }
                if (saveToAlbumName != null && saveToAlbumName.length() > 0) {
                    dir = new File(dir, saveToAlbumName);
                }
            } else {
                dir = activity.getCacheDir();
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long now = System.currentTimeMillis();
            File file = new File(dir, "IMG_" + now + ".jpg");
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            canvas.drawColor(Color.rgb((int) (now % 200), 120, 200));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(160, 120, 80, paint);
            OutputStream out = new FileOutputStream(file);
            try {
                if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("cannot encode " + file);
                }
            } finally {
                out.close();
            }
            result.image = picture;
            result.imageFile = file;
            result.imageSqlInfo = new ImageSqlInfo();
            result.imageSqlInfo.name = file.getName();
            result.imageSqlInfo.path = file.getAbsolutePath();
        } catch (IOException e) {
            delegate.onComponentError(this, result, new Error("capture failed: " + e.getMessage(), e));
            return;
        }
        if (!delegate.onTuCameraFragmentCapturedAsync(this, result)) {
            delegate.onTuCameraFragmentCaptured(this, result);
        }
    }

    /** The stand-in saves at once and shows no hub of its own, so there is none to dismiss. */
    public void hubDismissRightNow() {
    }

    /** Closes the camera screen, uncovering the activity that opened it. */
    public void dismissActivityWithAnim() {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
