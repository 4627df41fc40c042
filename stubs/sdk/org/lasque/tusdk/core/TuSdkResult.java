// Stand-in for TuSdk's component result (the SDK is not served): the picture a component handed
// back, as an album entry, a file and (when the component holds one) a Bitmap.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import java.io.File;

public class TuSdkResult {
    public ImageSqlInfo imageSqlInfo;
    public Bitmap image;
    public File imageFile;

    @Override
    public String toString() {
        return "TuSdkResult{imageSqlInfo=" + imageSqlInfo + ", imageFile=" + imageFile
                + ", image=" + (image == null ? null : image.getWidth() + "x" + image.getHeight()) + "}";
    }
}
