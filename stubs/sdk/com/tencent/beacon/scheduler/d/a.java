// Stand-in for Tencent Beacon's scheduling result (not served): an empty result.
package com.tencent.beacon.scheduler.d;

import java.util.ArrayList;
import java.util.List;

public class a {
    public String a() { return ""; }
    public void b() { }
    public void c() { }
    public void d() { }
    public void e() { }
    public List<String> f() { return new ArrayList<String>(); }
    public int g() { return 0; }
    public void h() { }
    public Object j() { return null; }
    public boolean k() { return false; }
    public int l() { return 0; }
    public String m() { return ""; }
    public Throwable n() { return null; }
    public int o() { return 0; }
    public int p() { return 0; }
    public int q() { return 0; }
    public int r() { return 0; }
}
