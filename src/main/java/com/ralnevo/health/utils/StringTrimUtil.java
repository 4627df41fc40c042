/*
 * Null-safe string trimming and masking of phone numbers for display.
 */
package com.ralnevo.health.utils;

public class StringTrimUtil {

    /**
     * Null becomes "", and anything else is trimmed after toString.
     */
    public static String stringTrimUtil(Object object) {
        String result = "";
        if (object == null) {
            result = "";
        } else {
            result = object.toString().trim();
        }
        return result;
    }

    /**
     * 隐藏手机号码中间五位，保留前三位和第九至十一位
     */
    public static String hideTelNo(String tel) {
        // A non-empty tel needs at least 11 characters, or indexing throws. For an 11-digit
        // number, characters 4 to 8 become five asterisks.
        String telNo = "";
        if (tel != null && tel.length() > 0) {
            char[] ch = tel.toCharArray();

            telNo = "" + ch[0] + ch[1] + ch[2] +
                    "*****" +
                    ch[8] + ch[9] + ch[10];
            telNo = telNo.trim();
        }
        return telNo;
    }
}
