/*
 * Holds a user's editable profile values as ten String properties that are public fields and also
 * exposed through getter and setter pairs. Because the fields are public, code can write them
 * directly and skip the setters, which in any case only assign.
 */
package com.ralnevo.health.entity;

//修改用户信息
public class ChangeInfo {
	/*
	nickname: 用户昵称
	usertype: 用户类型
	usersex: 用户性别
	userweight: 用户体重
	userheight: 用户身高
	userbirthday: 用户生日
	userarea: 用户所在小区
	userheadportrait: 用户头像
	tel: 电话
	userintroduce: 用户简介
	 */
	//修改用户参数
	public String nickname;
	public String usertype;
	public String usersex;
	/**
	 * Weight, height and birthday are free text. No unit, range or date format is checked, so "70"
	 * and "70kg" are both stored unchanged.
	 */
	public String userweight;
	public String userheight;
	public String userbirthday;
	public String userarea;
	public String userheadportrait;
	/**
	 * tel is text, so leading zeros survive; "0123" would become 123 if parsed as a number.
	 */
	public String tel;
	//个人简介
	public String userintroduce;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getUserarea() {
		return userarea;
	}
	public void setUserarea(String userarea) {
		this.userarea = userarea;
	}
	public String getUserbirthday() {
		return userbirthday;
	}
	public void setUserbirthday(String userbirthday) {
		this.userbirthday = userbirthday;
	}
	public String getUserheadportrait() {
		return userheadportrait;
	}
	public void setUserheadportrait(String userheadportrait) {
		this.userheadportrait = userheadportrait;
	}
	public String getUserheight() {
		return userheight;
	}
	public void setUserheight(String userheight) {
		this.userheight = userheight;
	}
	public String getUserintroduce() {
		return userintroduce;
	}
	public void setUserintroduce(String userintroduce) {
		this.userintroduce = userintroduce;
	}
	public String getUsersex() {
		return usersex;
	}
	public void setUsersex(String usersex) {
		this.usersex = usersex;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getUserweight() {
		return userweight;
	}
	public void setUserweight(String userweight) {
		this.userweight = userweight;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	
	
}
