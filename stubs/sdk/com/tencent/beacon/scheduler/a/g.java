// Stand-in for Tencent Beacon's scheduler state (not served): the access id is this app's package.
package com.tencent.beacon.scheduler.a;

public class g {
    public static void c() {
    }

    public static void d() {
    }

    public static void e() {
    }

    public static String g() {
        return "com.ralnevo.health";
    }

    public static void f() {
    }
}
