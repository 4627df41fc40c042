// Stand-in for TuSdk's photo editor (the SDK is not served). The stand-in makes no edits: it
// hands back, on the main looper, the picture it was given, as a file: the temp file, else the
// album entry's file, else the Bitmap written as a JPEG into the app's cache folder. With
// setAutoDismissWhenCompleted(true) it then closes the screen it was opened from.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.ImageSqlInfo;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.base.TuSdkComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TuEditComponent extends TuSdkComponent {

    private final TuFragment fragment;
    private Bitmap image;
    private ImageSqlInfo imageSqlInfo;
    private File tempFile;
    private boolean autoDismiss;

    /** Made by TuSdk.editCommponent: an editor opened from fragment. */
    public TuEditComponent(TuFragment fragment, TuSdkComponentDelegate delegate) {
        super(delegate);
        this.fragment = fragment;
    }

    public TuEditComponent setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public TuEditComponent setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
        this.imageSqlInfo = imageSqlInfo;
        return this;
    }

    public TuEditComponent setTempFilePath(File tempFile) {
        this.tempFile = tempFile;
        return this;
    }

    public TuEditComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    @Override
    public TuSdkComponent showComponent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        return this;
    }

    private void finish() {
        TuSdkResult result = null;
        Error error = null;
        try {
            File file = source();
            result = new TuSdkResult();
            result.image = image;
            result.imageFile = file;
            result.imageSqlInfo = new ImageSqlInfo();
            result.imageSqlInfo.name = file.getName();
            result.imageSqlInfo.path = file.getAbsolutePath();
        } catch (IOException e) {
            result = null;
            error = new Error("edit failed: " + e.getMessage(), e);
        }
        delegate.onComponentFinished(result, error, fragment);
        if (autoDismiss && fragment != null && fragment.isAdded() && fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private File source() throws IOException {
        if (tempFile != null && tempFile.isFile()) {
            return tempFile;
        }
        if (imageSqlInfo != null && imageSqlInfo.path != null && new File(imageSqlInfo.path).isFile()) {
            return new File(imageSqlInfo.path);
        }
        if (image == null) {
            throw new IOException("no picture given");
        }
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (activity == null) {
            throw new IOException("the editor's screen is closed");
        }
        File file = new File(activity.getCacheDir(), "EDIT_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot encode " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
