// Stand-in for an internal type of Tencent Beacon's access scheduler (not served).
package com.tencent.beacon.scheduler;

public class AccessIP {
    private final String ip;

    public AccessIP(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return ip;
    }
}
