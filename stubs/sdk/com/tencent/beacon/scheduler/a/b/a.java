// Stand-in for Tencent Beacon's statistics listener (not served).
package com.tencent.beacon.scheduler.a.b;

import com.tencent.beacon.scheduler.AccessIP;

public interface a {
    void a(com.tencent.beacon.scheduler.d.a result);

    void a(boolean hasCache, String sceneIps, AccessIP currentIp, int resultCode, String accessUrl,
           Exception accessException, int exceptionTimes, int asErrorTimes, int netState);
}
