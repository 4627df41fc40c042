/*
 * Represents one topic posted in a club, joined with one user's profile, in seventeen private
 * String properties behind getter and setter pairs. The first seven properties are profile data
 * and the rest are topic data. userid and clubpostsuserid are separate fields, so the profile and
 * the poster match only if the caller sets them that way. Nothing is computed or validated, and
 * unset properties stay null.
 */
package com.ralnevo.health.entity;

public class ClubTopicEntity {
	/*
	id : 话题id
	clubpostsuserid : 发帖人id
	clubid : 社团id
	clubuserid : 社团创建者id
	discussoverhead : 排列顺序
	created_time : 发帖时间
	clubpostsnumber : 回复数
	clubpostspicture : 发帖图片地址
	clubpoststitle : 标题
	clubposcontent : 标题下面的内容
	  */
	private String userid;
	private String type;//用户类型
	private String sex;
	private String birthday;
	private String introduce;//简介
	private String portrait;//头像
	private String nickname;//昵称
	private String id;
	private String clubpostsuserid;
	private String clubid;
	private String clubuserid;
	/**
	 * discussoverhead orders topics but is a string, and ordering it as text differs from ordering
	 * it by number: "10" sorts before "9". Parse it before comparing.
	 */
	private String discussoverhead;//排列顺序
	private String created_time;//发帖时间
	/**
	 * The reply count is text as well. Raising it from "3" to "4" means parsing it, adding one and
	 * writing the result back through the setter.
	 */
	private String clubpostsnumber;//回复数
	/**
	 * Only one picture value is held per topic, and it is stored as given.
	 */
	private String clubpostspicture;//话题配图
	private String clubpoststitle;//标题
	private String clubposcontent;//标题下面内容
	public String getUserid() {
		return userid;
	}
	public String getType() {
		return type;
	}
	public String getSex() {
		return sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getIntroduce() {
		return introduce;
	}
	public String getPortrait() {
		return portrait;
	}
	public String getNickname() {
		return nickname;
	}
	public String getId() {
		return id;
	}
	public String getClubpostsuserid() {
		return clubpostsuserid;
	}
	public String getClubid() {
		return clubid;
	}
	public String getClubuserid() {
		return clubuserid;
	}
	public String getDiscussoverhead() {
		return discussoverhead;
	}
	public String getCreated_time() {
		return created_time;
	}
	public String getClubpostsnumber() {
		return clubpostsnumber;
	}
	public String getClubpostspicture() {
		return clubpostspicture;
	}
	public String getClubpoststitle() {
		return clubpoststitle;
	}
	public String getClubposcontent() {
		return clubposcontent;
	}
	/**
	 * Setters do nothing but assign, so the object can be filled in any order.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setClubpostsuserid(String clubpostsuserid) {
		this.clubpostsuserid = clubpostsuserid;
	}
	public void setClubid(String clubid) {
		this.clubid = clubid;
	}
	public void setClubuserid(String clubuserid) {
		this.clubuserid = clubuserid;
	}
	public void setDiscussoverhead(String discussoverhead) {
		this.discussoverhead = discussoverhead;
	}
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public void setClubpostsnumber(String clubpostsnumber) {
		this.clubpostsnumber = clubpostsnumber;
	}
	public void setClubpostspicture(String clubpostspicture) {
		this.clubpostspicture = clubpostspicture;
	}
	public void setClubpoststitle(String clubpoststitle) {
		this.clubpoststitle = clubpoststitle;
	}
	public void setClubposcontent(String clubposcontent) {
		this.clubposcontent = clubposcontent;
	}
	
	
	
}
