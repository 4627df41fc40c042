package com.ralnevo.health.entity;

/**
 * A member of a course (course/studentlistT), the same row as FavoriteItem.
 */
public class CourseMember extends FavoriteItem {
}
