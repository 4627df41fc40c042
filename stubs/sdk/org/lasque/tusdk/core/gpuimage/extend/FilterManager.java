// Stand-in for TuSdk's filter manager (the SDK is not served). The stand-in renders no filters,
// so there is nothing to load: TuSdk.checkFilterManager reports it ready at once.
package org.lasque.tusdk.core.gpuimage.extend;

public class FilterManager {

    public interface FilterManagerDelegate {
        void onFilterManagerInited(FilterManager manager);
    }
}
