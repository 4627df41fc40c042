package com.ralnevo.health.entity;

import java.util.ArrayList;

/**
 * A course with its teacher and its day plan (coursesub).
 */
public class Training {
    public Course course;
    public Teacher teacher;
    public ArrayList<SubCourseP> coursesub;
}
