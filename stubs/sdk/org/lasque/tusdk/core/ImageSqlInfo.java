// Stand-in for TuSdk's album entry (the SDK is not served): a picture's name and file path.
package org.lasque.tusdk.core;

public class ImageSqlInfo {
    public String name;
    public String path;

    @Override
    public String toString() {
        return "ImageSqlInfo{name=" + name + ", path=" + path + "}";
    }
}
