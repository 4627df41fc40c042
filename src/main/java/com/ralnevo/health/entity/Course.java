/*
 * Describes one course with twenty-six public String fields. Every field except parts also has a
 * getter and setter that only read or assign it. The class computes nothing, so counts, prices,
 * days and dates arrive as text, and any arithmetic or comparison on them needs a parse by the
 * caller. Three identifiers coexist, id, courseid and leancloudid, and each is set on its own with
 * no link enforced between them.
 */
package com.ralnevo.health.entity;

/*
课程表
id：课程主键;
coursecommentnumber: 评论数量;
coursecount: 课程当前人数;
courseday: 课程天数;

coursefat: 塑身;
courseid: 课程ID;
courseintroduce: 课程介绍;
courseoldprice: 原价;

coursepayment: 支付方式;
courseprice: 优惠价;
courseshaping: 锻炼;
coursestarttime:开课日期;
coursestate: 课程状态;

coursetitle: 课程名;
seetype: 课程类型;
courseapplynum: 申请人数;
leancloudid: 对应leanCloud中的id;
created_time: 创建时间;
partsimg: 课程各部分图片;
*/	
public class Course {
	public String created_time;
	public String leancloudid;
	public String id;
	public String seetype;
	/**
	 * flag, like seetype, accepts any string, and nothing restricts it to a set of values.
	 */
	public String flag;
	public String courseapplynum;
	public String coursecommentnumber;
	/**
	 * coursecount and courseapplynum are separate counts. This class does not keep either one
	 * above or below the other.
	 */
	public String coursecount;
	public String courseday;
	/**
	 * coursedifficulty, coursepowerdifficulty and coursestrength are three separate properties,
	 * each settable alone.
	 */
	public String coursedifficulty;
	public String coursefat;
	public String courseid;
	public String courseintroduce;
	/**
	 * Old and current prices are both text, so a discount needs two parses. For "199" and "99" the
	 * difference is 100, while a value like "¥99" would make a numeric parse fail.
	 */
	public String courseoldprice;
	public String coursepayment;
	public String courseprice;
	public String coursestarttime;
	public String coursepowerdifficulty;
	/**
	 * parts has no getter or setter, so it is reached only through the public field. partsimg
	 * below is a separate property with accessors.
	 */
	public String parts;

	public String coursestate;
	public String coursetitle;
	public String coursestrength;
	public String courseshaping;
	public String courseownerid;
	public String coursephoto;
	public String partsimg;


	/**
	 * Each accessor pair below reads or writes its field directly. Because the fields are public,
	 * a direct write elsewhere has the same effect as calling the setter.
	 */
	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getLeancloudid() {
		return leancloudid;
	}

	public void setLeancloudid(String leancloudid) {
		this.leancloudid = leancloudid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlag() {
		return flag;
	}

	public String getSeetype() {
		return seetype;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setSeetype(String seetype) {
		this.seetype = seetype;
	}

	public String getCourseapplynum() {
		return courseapplynum;
	}

	public void setCourseapplynum(String courseapplynum) {
		this.courseapplynum = courseapplynum;
	}

	public String getCoursecommentnumber() {
		return coursecommentnumber;
	}

	public void setCoursecommentnumber(String coursecommentnumber) {
		this.coursecommentnumber = coursecommentnumber;
	}

	public String getCoursecount() {
		return coursecount;
	}

	public void setCoursecount(String coursecount) {
		this.coursecount = coursecount;
	}

	public String getCourseday() {
		return courseday;
	}

	public void setCourseday(String courseday) {
		this.courseday = courseday;
	}

	public String getCoursedifficulty() {
		return coursedifficulty;
	}

	public void setCoursedifficulty(String coursedifficulty) {
		this.coursedifficulty = coursedifficulty;
	}

	public String getCoursefat() {
		return coursefat;
	}

	public void setCoursefat(String coursefat) {
		this.coursefat = coursefat;
	}

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCourseintroduce() {
		return courseintroduce;
	}

	public void setCourseintroduce(String courseintroduce) {
		this.courseintroduce = courseintroduce;
	}

	public String getCourseoldprice() {
		return courseoldprice;
	}

	public void setCourseoldprice(String courseoldprice) {
		this.courseoldprice = courseoldprice;
	}

	public String getCourseownerid() {
		return courseownerid;
	}

	public void setCourseownerid(String courseownerid) {
		this.courseownerid = courseownerid;
	}

	public String getCoursepayment() {
		return coursepayment;
	}

	public void setCoursepayment(String coursepayment) {
		this.coursepayment = coursepayment;
	}

	public String getCoursephoto() {
		return coursephoto;
	}

	public void setCoursephoto(String coursephoto) {
		this.coursephoto = coursephoto;
	}

	public String getCoursepowerdifficulty() {
		return coursepowerdifficulty;
	}

	public void setCoursepowerdifficulty(String coursepowerdifficulty) {
		this.coursepowerdifficulty = coursepowerdifficulty;
	}

	public String getCourseprice() {
		return courseprice;
	}

	public void setCourseprice(String courseprice) {
		this.courseprice = courseprice;
	}

	public String getCourseshaping() {
		return courseshaping;
	}

	public void setCourseshaping(String courseshaping) {
		this.courseshaping = courseshaping;
	}

	public String getCoursestarttime() {
		return coursestarttime;
	}

	/**
	 * The start date is stored as given and never parsed or checked. Comparing start dates across
	 * courses requires parsing them first.
	 */
	public void setCoursestarttime(String coursestarttime) {
		this.coursestarttime = coursestarttime;
	}

	public String getCoursestate() {
		return coursestate;
	}

	public void setCoursestate(String coursestate) {
		this.coursestate = coursestate;
	}

	public String getCoursestrength() {
		return coursestrength;
	}

	public void setCoursestrength(String coursestrength) {
		this.coursestrength = coursestrength;
	}

	public String getCoursetitle() {
		return coursetitle;
	}

	public void setCoursetitle(String coursetitle) {
		this.coursetitle = coursetitle;
	}

	public String getPartsimg() {
		return partsimg;
	}

	public void setPartsimg(String partsimg) {
		this.partsimg = partsimg;
	}
}
