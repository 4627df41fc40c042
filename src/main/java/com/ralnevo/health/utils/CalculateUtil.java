/*
 * Keeps one lazily created shared instance whose single method turns a duration and two numeric
 * strings into calories.
 */
package com.ralnevo.health.utils;

import android.text.TextUtils;

/**
 * 消耗大卡：(卡路里*持续量)/单位时间
 */
public class CalculateUtil {

    private CalculateUtil(){
    }

    private static CalculateUtil cal;


    public static CalculateUtil getInstance() {
        if (cal == null) {
            cal = new CalculateUtil();
        }
        return cal;
    }

    /**
     * @param totalCount  持续量
     * @param calury      卡路里
     * @param unit_time   单位时间
     * @return 消耗大卡=卡路里*持续量/单位时间，参数为空时返回0
     */
    public int calCalOrie(int totalCount, String calury, String unit_time) {
        int result=0;
        if(!TextUtils.isEmpty(calury)&&!TextUtils.isEmpty(unit_time)){
           Integer caluryValue= Integer.parseInt(calury);
            Integer unitTimeValue=Integer.parseInt(unit_time);
            // Integer math, multiply before divide: calury "300", unit_time "60", totalCount 30
            // gives 9000/60 = 150; a zero unit_time throws ArithmeticException.
            result = caluryValue*totalCount / unitTimeValue;
        }
        return result;
    }
}
