/*
 * Describes one member of a club together with that member's profile, in sixteen private String
 * properties with plain getters and setters. Three user identifiers sit side by side:
 * clubmemberuserid, clubuserid and clubadminuserid. The class does not check how they relate. id
 * and clubmemberid are also separate values, each set on its own.
 */
package com.ralnevo.health.entity;

public class ClubMember {
	/* 社团成员
   id: 主键
   clubid: 社团id
   clubadminuserid: 社团管理员id
   clubmemberuserid: 社团成员用户id
   sex: 性别
   created_time: 创建时间
    */
	private String clubusertype;
	private String id;
	private String portrait;//头像
	private String nickname;//昵称
	private String clubmemberuserid;//社团成员id
	/**
	 * type describes the user, while membertype and clubusertype describe the membership. The
	 * three are independent strings, and no allowed values are enforced.
	 */
	private String type;//用户类型
	private String sex;
	private String birthday;
	private String introduce;//简介
	private String created_time;
	private String clubuserid;//社团创建者id
	private String clubmemberid;
	private String clubid;//社团id
	private String membertype;
	private String clubadminuserid;
	/**
	 * gag is a string rather than a boolean. A caller testing the mute state must compare it
	 * against whatever values the writers use.
	 */
	private String gag;//禁言
	public String getClubadminuserid() {
		return clubadminuserid;
	}
	public String getClubusertype() {
		return clubusertype;
	}
	public void setClubadminuserid(String clubadminuserid) {
		this.clubadminuserid = clubadminuserid;
	}
	public void setClubusertype(String clubusertype) {
		this.clubusertype = clubusertype;
	}
	public String getClubmemberid() {
		return clubmemberid;
	}
	public String getMembertype() {
		return membertype;
	}
	public String getClubmemberuserid() {
		return clubmemberuserid;
	}
	public String getClubid() {
		return clubid;
	}
	public String getClubuserid() {
		return clubuserid;
	}
	public String getGag() {
		return gag;
	}
	public String getCreated_time() {
		return created_time;
	}
	public String getSex() {
		return sex;
	}
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getIntroduce() {
		return introduce;
	}
	public String getType() {
		return type;
	}

	public String getPortrait() {
		return portrait;
	}
	public void setClubmemberid(String clubmemberid) {
		this.clubmemberid = clubmemberid;
	}
	public void setMembertype(String membertype) {
		this.membertype = membertype;
	}
	
	public void setClubmemberuserid(String clubmemberuserid) {
		this.clubmemberuserid = clubmemberuserid;
	}
	public void setClubid(String clubid) {
		this.clubid = clubid;
	}
	public void setClubuserid(String clubuserid) {
		this.clubuserid = clubuserid;
	}
	public void setGag(String gag) {
		this.gag = gag;
	}
	/**
	 * created_time is kept as text, so its format is whatever the setter was given.
	 */
	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	
	
	
	
	
}
