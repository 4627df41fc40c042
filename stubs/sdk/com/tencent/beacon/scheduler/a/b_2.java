// Stand-in for Tencent Beacon's report builder (not served): the common parameters of a report.
package com.tencent.beacon.scheduler.a;

import com.tencent.beacon.scheduler.a.b.b;

import java.util.HashMap;

public class b_2 {
    public static HashMap<String, String> a(b.a report) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("B60", "" + report.a);
        params.put("B61", "" + report.c);
        params.put("B62", "" + report.e);
        return params;
    }
}
