package com.ralnevo.health.utils;

import java.math.BigDecimal;

public class CalculateUtils {



    /**
     * 将数值保留三位小数（四舍五入）
     * @param unit 未使用
     * @param totalFlows 数值
     * @return
     */
    public static float setScaleValue(int unit, int totalFlows) {
        BigDecimal bd = new BigDecimal((double) totalFlows);
        // The input is an int, so scale 3 only adds zero decimals: 42 gives 42.0f.
        bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
