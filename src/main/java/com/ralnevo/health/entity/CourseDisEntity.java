/*
 * Carries one discussion post attached to a course, with the poster's nickname and portrait, in
 * seventeen private String properties, each behind a plain getter and setter. The link to the
 * course is split over courseid, coursesubid and courseownerid, and the poster is identified by
 * discussionuserid. The class never compares discussionuserid with courseownerid. Telling an
 * owner's post from an enrolled user's post is left to the code that reads both.
 */
package com.ralnevo.health.entity;

public class CourseDisEntity {
	/*
	id : 话题表的id
	coursesubid: 课程子id
	discussionType: 类型，饮食，训练
	discussionTheme: 主题，空腹喝酸奶，腿部瘦身，上课时间，老师的问题
	courseownerid: 主讲人ID
	discussionuserid : 课程话题用户id，用于区分是主讲人还是报名用户id
	discussioncontent : 话题进行讨论内容
	discussnumber: 讨论编号
	created_time: 创建时间
	discussoverhead: 用来排列话题的时间顺序
	discussionpublic: 是否公开
	discussphoto: 话题配图的名称
	 */
	private String id;
	private String nickname;//用户昵称
	private String portrait;//头像
	private String courseid;//课程id
	private String coursesubid;
	/**
	 * discussionType and discussionTheme are free text, and no list of allowed types or themes is
	 * enforced.
	 */
	private String discussionType;
	private String discussionTheme;
	private String courseownerid;
	private String discussionuserid;
	private String discussioncontent;
	private String discussiontitle;
	/**
	 * discussnumber numbers posts but is a string, so any next-number logic must parse it first.
	 */
	private String discussnumber;
	/**
	 * Two time values are kept, coursediscussiontime and created_time. They are set independently,
	 * and neither is filled from the other.
	 */
	private String coursediscussiontime;
	private String created_time;//创建时间
	/**
	 * discussoverhead drives ordering but is text, so sort by its parsed value: as strings "10"
	 * precedes "9".
	 */
	private String discussoverhead;//话题排列时间顺序
	/**
	 * The public flag is a string rather than a boolean, so readers must agree with writers on
	 * which values mean public.
	 */
	private String discussionpublic;//是否公开
	private String discussphoto;//话题配图
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPortrait() {
		return portrait;
	}
	public String getCourseid() {
		return courseid;
	}
	public String getCoursesubid() {
		return coursesubid;
	}
	public String getDiscussionType() {
		return discussionType;
	}
	public String getDiscussionTheme() {
		return discussionTheme;
	}
	public String getCourseownerid() {
		return courseownerid;
	}
	public String getDiscussionuserid() {
		return discussionuserid;
	}
	public String getDiscussioncontent() {
		return discussioncontent;
	}
	public String getDiscussiontitle() {
		return discussiontitle;
	}
	public String getDiscussnumber() {
		return discussnumber;
	}
	public String getCoursediscussiontime() {
		return coursediscussiontime;
	}
	public String getCreated_time() {
		return created_time;
	}
	public String getDiscussoverhead() {
		return discussoverhead;
	}
	public String getDiscussionpublic() {
		return discussionpublic;
	}
	public String getDiscussphoto() {
		return discussphoto;
	}
	/**
	 * Setters only assign, so a null passed in is stored as null.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	public void setCoursesubid(String coursesubid) {
		this.coursesubid = coursesubid;
	}
	public void setDiscussionType(String discussionType) {
		this.discussionType = discussionType;
	}
	public void setDiscussionTheme(String discussionTheme) {
		this.discussionTheme = discussionTheme;
	}
	public void setCourseownerid(String courseownerid) {
		this.courseownerid = courseownerid;
	}
	public void setDiscussionuserid(String discussionuserid) {
		this.discussionuserid = discussionuserid;
	}
	public void setDiscussioncontent(String discussioncontent) {
		this.discussioncontent = discussioncontent;
	}
	public void setDiscussiontitle(String discussiontitle) {
		this.discussiontitle = discussiontitle;
	}
	public void setDiscussnumber(String discussnumber) {
		this.discussnumber = discussnumber;
	}
	public void setCoursediscussiontime(String coursediscussiontime) {
		this.coursediscussiontime = coursediscussiontime;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public void setDiscussoverhead(String discussoverhead) {
		this.discussoverhead = discussoverhead;
	}
	public void setDiscussionpublic(String discussionpublic) {
		this.discussionpublic = discussionpublic;
	}
	public void setDiscussphoto(String discussphoto) {
		this.discussphoto = discussphoto;
	}
	
	
}
