/*
 * Holds one teacher's profile: photo, id, birthday, two point ratings, introduction, nickname,
 * sex, expertise, attitude and the have field. All fields are public Strings with getter and
 * setter pairs, and unlike SubCourse, the class is not Serializable.
 */
package com.ralnevo.health.entity;

public class Teacher {

    public String teacherphoto;//老师背景字段
    public String teacherid;//教练id
    /**
     * The birthday stays unparsed text; a value in the format shown is returned as stored.
     */
    public String teacherbirthday;//老师 生日"2011-12-12"
    /**
     * Both point fields are Strings, so averaging or comparing ratings needs parsing first and
     * must handle null.
     */
    public String teacherpointsystem;//老师对系统评分　"3"
    public String teacherpointstudent;//老师对学生评分  "3"
    /**
     * teacherintrduce is spelled this way in the field, getter and setter alike; renaming one
     * without the others breaks the pairing.
     */
    public String teacherintrduce;//老师介绍
    public String teachernickname;//老师昵称
    public String teachersex;//老师性别
    public String expertise;//擅长
    /**
     * teaching_attitude and have are text with no enforced values.
     */
    public String teaching_attitude;//服务态度
    public String have;//拥有


    /**
     * The accessors for teaching_attitude, have and expertise come first; each just returns or
     * replaces its public field.
     */
    public String getTeaching_attitude() {
        return teaching_attitude;
    }

    public String getHave() {
        return have;
    }

    public String getExpertise() {
        return expertise;
    }

    public void setTeaching_attitude(String teaching_attitude) {
        this.teaching_attitude = teaching_attitude;
    }

    public void setHave(String have) {
        this.have = have;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public String getTeacherbirthday() {
        return teacherbirthday;
    }

    public void setTeacherbirthday(String teacherbirthday) {
        this.teacherbirthday = teacherbirthday;
    }

    public String getTeacherid() {
        return teacherid;
    }

    public void setTeacherid(String teacherid) {
        this.teacherid = teacherid;
    }

    public String getTeacherintrduce() {
        return teacherintrduce;
    }

    public void setTeacherintrduce(String teacherintrduce) {
        this.teacherintrduce = teacherintrduce;
    }

    public String getTeachernickname() {
        return teachernickname;
    }

    public void setTeachernickname(String teachernickname) {
        this.teachernickname = teachernickname;
    }

    public String getTeacherphoto() {
        return teacherphoto;
    }

    public void setTeacherphoto(String teacherphoto) {
        this.teacherphoto = teacherphoto;
    }

    public String getTeacherpointstudent() {
        return teacherpointstudent;
    }

    public void setTeacherpointstudent(String teacherpointstudent) {
        this.teacherpointstudent = teacherpointstudent;
    }

    public String getTeacherpointsystem() {
        return teacherpointsystem;
    }

    public void setTeacherpointsystem(String teacherpointsystem) {
        this.teacherpointsystem = teacherpointsystem;
    }

    public String getTeachersex() {
        return teachersex;
    }

    public void setTeachersex(String teachersex) {
        this.teachersex = teachersex;
    }
}
