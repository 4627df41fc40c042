/*
 * Parses yyyy-MM-dd and yyyy-MM-dd HH:mm:ss strings and classifies a course against the current
 * time. compareWithCurrentDate parses the start, shifts it by the course length with
 * calculateEndDate, and compares both bounds to now through compareDate; the other methods are
 * standalone conversions. Parse failures are caught and printed, leaving an empty string, null or
 * zero as the result.
 */
package com.ralnevo.health.utils;

import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    private static SimpleDateFormat sdf;

    /**
     * 当前日期和课程安排判断当前是否开课，结束
     *
     * @param course
     * @return
     */
    public static String compareWithCurrentDate(Course course) {
        // 课程天数
        int countDay = Integer.parseInt(course.courseday);

        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String coursestarttime = StringTrimUtil.stringTrimUtil(course.coursestarttime);

        Date currentDate = new Date(System.currentTimeMillis());

        // Only ParseException is caught here; a non-numeric courseday has already thrown
        // NumberFormatException before this block.
        try {
            Date startDate = sdf.parse(coursestarttime);
            Date endDate = calculateEndDate(startDate, countDay);

            // The start parses to local midnight, so on the start day itself the course already
            // counts as started.
            int result = compareDate(startDate, currentDate);
            if (result > 0) {
                return ConstUtil.NO_START;// 未开课

            }

            // Example: courseday "3" puts the end at midnight three days after the start, so any
            // moment before that yields HAS_START and any after yields HAS_FINISH; an exact match
            // falls through to the empty string.
            int result2 = compareDate(endDate, currentDate);
            if (result2 > 0) {
                return ConstUtil.HAS_START;// 已开课
            } else if (result2 < 0) {
                return ConstUtil.HAS_FINISH;// 已结束
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return "";


    }

    /**
     * 计算结束时间
     */
    public static Date calculateEndDate(Date sDate, int days) {

        Calendar sCalendar = Calendar.getInstance();
        sCalendar.setTime(sDate);
        sCalendar.add(Calendar.DATE, days);// 把日期往后增加days天.正数往后推,负数往前移动

        return sCalendar.getTime();

    }

    /**
     * 计算结束时间，解析失败返回null
     */
    public static Date calculateEndDate(String sDate, int days) {

        Date startDate = null;
        Date time = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            startDate = sdf.parse(sDate);

            Calendar sCalendar = Calendar.getInstance();
            sCalendar.setTime(startDate);
             /*
             把日期往后增加days天.正数往后推,负数往前移动*/
            sCalendar.add(Calendar.DATE, days);
            time = sCalendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return time;

    }

    /**
     * 比较两个日期大小
     */
    public static int compareDate(Date sDate, Date eDate) {
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar sC = Calendar.getInstance();
        sC.setTime(sDate);

        Calendar eC = Calendar.getInstance();
        eC.setTime(eDate);

        // Compares full millisecond instants, not calendar days, and returns -1, 0 or 1.
        return sC.compareTo(eC);
    }

    /**
     * 算年龄
     *
     * @param birthday
     * @return
     */
    public static long calAge(String birthday) {
        long age = 0;
        // Only the exact empty string skips parsing; unparsable text leaves age at 0.
        if (!"".equals(birthday)) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                //出生年月日
                Date birthDate = sdf.parse(birthday);
                // Counts whole 365-day blocks and truncates, so 7299 elapsed days give 19 and 7300
                // give 20; leap days are not adjusted for.
                Date now = new Date(System.currentTimeMillis());


                //1年有365*24*60*60*1000=31536000000ms
                age = (now.getTime()-birthDate.getTime())/ (365L*24*60*60*1000);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return age;
    }

    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的时间转成"MM-dd"，解析失败返回空串
     *
     * @return
     */
    public static String getDate(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date date = sdf.parse(data);
            // getMonth is zero-based, hence the +1; single digits are left-padded, so month index
            // 2 and day 7 become "03-07".
            String month = String.valueOf(date.getMonth() + 1);
            if (month.length() < 2) {
                month = "0" + month;
            }
            String day = String.valueOf(date.getDate());
            if (day.length() < 2) {
                day = "0" + day;
            }
            result = month + "-" + day;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的时间转成"时:分"，解析失败返回空串
     *
     * @return
     */
    public static String getTime(String data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            Date date = sdf.parse(data);
            // Neither part is padded, so 09:05 becomes "9:5".
            result = date.getHours() + ":" + date.getMinutes();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
