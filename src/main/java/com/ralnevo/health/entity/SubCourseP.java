package com.ralnevo.health.entity;

import java.util.List;

/**
 * The tasks of one course day: day is "1".."n", data the SubCourse list of that day.
 */
public class SubCourseP {
    private String day;
    private List<SubCourse> data;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<SubCourse> getData() {
        return data;
    }

    public void setData(List<SubCourse> data) {
        this.data = data;
    }
}
