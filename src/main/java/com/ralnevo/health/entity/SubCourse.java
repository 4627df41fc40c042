/*
 * Holds one sub-course entry: its text, schedule, contact, ordering, flag, type, position and
 * motion fields. Every field is a public String with a matching getter and setter, so values can
 * be set either way, and nothing is checked or converted. The class implements Serializable, so
 * all these String fields serialize with it.
 */
package com.ralnevo.health.entity;

import java.io.Serializable;

public class SubCourse implements Serializable {

//    体验课简介
    public String coursesubintroduce;
//    课程名称
    public String coursesubtitle;
//    课程id
    public String coursesubid;
//    联系人
    public String coursecontact;
//    联系方式
    public String coursetelphone;

    /**
     * coursesubcontent has no format rule here and is returned exactly as stored.
     */
    public String coursesubcontent;


    /**
     * coursesubday and coursesubaddress are free text, and nothing ties coursesubday to
     * coursesubbegintime.
     */
    public String coursesubday;
    public String coursesubaddress;
    /**
     * The start date is kept as text; callers that need a date must parse it and handle null or
     * other formats themselves.
     */
    public String coursesubbegintime;//2015-10-20
    /**
     * coursesubtime is a String even when it holds a number like the one in its comment, so it
     * must be parsed before any arithmetic.
     */
    public String coursesubtime;//6

    /**
     * coursesuborder is text, so sorting on it compares strings unless callers parse it first: as
     * text, "10" sorts before "9".
     */
    public String coursesuborder;
    /**
     * coursesubflag holds a code as text; only the stored string tells its states apart.
     */
    public String coursesubflag;//1
    public String coursesubtype;

    /**
     * positionX and positionY are Strings; any numeric use needs parsing, and either may be null
     * or empty.
     */
    public String positionX;
    public String positionY;

    public String motionid;
    public String coursesubmotiontitle;



    /**
     * The two motion accessors come first; the rest follow in pairs, getter then setter.
     */
    public String getCoursesubmotiontitle() {
        return coursesubmotiontitle;
    }

    public String getMotionid() {
        return motionid;
    }

    public void setCoursesubmotiontitle(String coursesubmotiontitle) {
        this.coursesubmotiontitle = coursesubmotiontitle;
    }

    public void setMotionid(String motionid) {
        this.motionid = motionid;
    }

    public String getCoursecontact() {
        return coursecontact;
    }

    public void setCoursecontact(String coursecontact) {
        this.coursecontact = coursecontact;
    }

    public String getCoursesubaddress() {
        return coursesubaddress;
    }

    public void setCoursesubaddress(String coursesubaddress) {
        this.coursesubaddress = coursesubaddress;
    }

    public String getCoursesubbegintime() {
        return coursesubbegintime;
    }

    public void setCoursesubbegintime(String coursesubbegintime) {
        this.coursesubbegintime = coursesubbegintime;
    }

    public String getCoursesubcontent() {
        return coursesubcontent;
    }

    public void setCoursesubcontent(String coursesubcontent) {
        this.coursesubcontent = coursesubcontent;
    }

    public String getCoursesubday() {
        return coursesubday;
    }

    public void setCoursesubday(String coursesubday) {
        this.coursesubday = coursesubday;
    }

    public String getCoursesubflag() {
        return coursesubflag;
    }

    public void setCoursesubflag(String coursesubflag) {
        this.coursesubflag = coursesubflag;
    }

    public String getCoursesubid() {
        return coursesubid;
    }

    public void setCoursesubid(String coursesubid) {
        this.coursesubid = coursesubid;
    }

    public String getCoursesubintroduce() {
        return coursesubintroduce;
    }

    public void setCoursesubintroduce(String coursesubintroduce) {
        this.coursesubintroduce = coursesubintroduce;
    }

    public String getCoursesuborder() {
        return coursesuborder;
    }

    public void setCoursesuborder(String coursesuborder) {
        this.coursesuborder = coursesuborder;
    }

    public String getCoursesubtime() {
        return coursesubtime;
    }

    public void setCoursesubtime(String coursesubtime) {
        this.coursesubtime = coursesubtime;
    }

    public String getCoursesubtitle() {
        return coursesubtitle;
    }

    public void setCoursesubtitle(String coursesubtitle) {
        this.coursesubtitle = coursesubtitle;
    }

    public String getCoursesubtype() {
        return coursesubtype;
    }

    public void setCoursesubtype(String coursesubtype) {
        this.coursesubtype = coursesubtype;
    }

    public String getCoursetelphone() {
        return coursetelphone;
    }

    public void setCoursetelphone(String coursetelphone) {
        this.coursetelphone = coursetelphone;
    }

    public String getPositionX() {
        return positionX;
    }

    public void setPositionX(String positionX) {
        this.positionX = positionX;
    }

    public String getPositionY() {
        return positionY;
    }

    public void setPositionY(String positionY) {
        this.positionY = positionY;
    }
}
