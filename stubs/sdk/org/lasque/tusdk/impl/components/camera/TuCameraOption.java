// Stand-in for TuSdk's camera options (the SDK is not served). The stand-in's camera renders no
// filters and takes one picture size, so only the album settings change what it does.
package org.lasque.tusdk.impl.components.camera;

public class TuCameraOption {

    private boolean saveToAlbum;
    private String saveToAlbumName;
    private boolean enableFilters;
    private boolean showFilterDefault;
    private boolean enableFilterConfig;
    private boolean saveLastFilter;
    private boolean autoSelectGroupDefaultFilter;
    private boolean enableLongTouchCapture;
    private int ratioType;

    /** Save the picture into the album (in the folder named by setSaveToAlbumName) rather than the cache. */
    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setSaveToAlbumName(String saveToAlbumName) {
        this.saveToAlbumName = saveToAlbumName;
    }

    public void setEnableFilters(boolean enableFilters) {
        this.enableFilters = enableFilters;
    }

    public void setShowFilterDefault(boolean showFilterDefault) {
        this.showFilterDefault = showFilterDefault;
    }

    public void setEnableFilterConfig(boolean enableFilterConfig) {
        this.enableFilterConfig = enableFilterConfig;
    }

    public void setSaveLastFilter(boolean saveLastFilter) {
        this.saveLastFilter = saveLastFilter;
    }

    public void setAutoSelectGroupDefaultFilter(boolean autoSelectGroupDefaultFilter) {
        this.autoSelectGroupDefaultFilter = autoSelectGroupDefaultFilter;
    }

    public void setEnableLongTouchCapture(boolean enableLongTouchCapture) {
        this.enableLongTouchCapture = enableLongTouchCapture;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    /** A camera screen set up with these options. */
    public TuCameraFragment fragment() {
        TuCameraFragment fragment = new TuCameraFragment();
        fragment.saveToAlbum = saveToAlbum;
        fragment.saveToAlbumName = saveToAlbumName;
        return fragment;
    }
}
