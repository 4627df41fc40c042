// Stand-in for Tencent Beacon's scheduler settings (not served): no cache, mode 0.
package com.tencent.beacon.scheduler.e;

public class b {
    public static String a() { return ""; }
    public static int c() { return 0; }
    public static void d() { }
    public static boolean e() { return false; }
}
