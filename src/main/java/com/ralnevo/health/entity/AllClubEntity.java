/*
 * Bundles a club row with one user's profile (userid, nickname, portrait) in a flat object of
 * twenty String properties, each behind a plain getter and setter. It shares the core club fields
 * with the club detail entity but lacks that entity's flag, read count, cause and update time. It
 * adds age, day, day_flag, clubusertype, url and type instead. Nothing links userid to clubuserid:
 * each is set on its own, so they may name the same person or different ones.
 */
package com.ralnevo.health.entity;

public class AllClubEntity {
	/**
	id: 社团主键
	clubcoverImg: 封面图片
	clubname: 名称
	clubuserid: 创建者用户id
	clubintro: 介绍
	clubpositionX: 坐标x
	clubpositionY: 坐标y
	clubaddress: 社团地址
	clubcreattime: 社团创建时间
	clublogo: 社团logo
	userid: 用户id
	nickname: 用户昵称
	portrait: 用户头像
	*/
	private String userid;
	private String nickname;
	private String portrait;
	private String id;
	private String clubuserid;
	private String clubpositionX;//坐标
	private String clubpositionY;
	private String clubcreattime;//社团创建时间
	private String clubaddress;//社团地址
	private String clubintro;
	private String clubname;
	private String clubnumber;
	private String clublogo;
	private String clubcoverImg;
	/**
	 * age, day and day_flag follow no enforced format. A caller comparing day values must parse
	 * them, because as text "10" sorts before "9".
	 */
	private String age;
	private String day;
	private String day_flag;
	/**
	 * clubusertype and type are separate properties, and setting one leaves the other untouched.
	 */
	private String clubusertype;
	/**
	 * url is stored verbatim, with no check that it is well formed.
	 */
	private String url;
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getClubusertype() {
		return clubusertype;
	}
	public void setClubusertype(String clubusertype) {
		this.clubusertype = clubusertype;
	}
	public String getDay_flag() {
		return day_flag;
	}
	public void setDay_flag(String day_flag) {
		this.day_flag = day_flag;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getUserid() {
		return userid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPortrait() {
		return portrait;
	}
	public String getId() {
		return id;
	}
	public String getClubuserid() {
		return clubuserid;
	}
	public String getClubpositionX() {
		return clubpositionX;
	}
	public String getClubpositionY() {
		return clubpositionY;
	}
	public String getClubcreattime() {
		return clubcreattime;
	}
	public String getClubaddress() {
		return clubaddress;
	}
	public String getClubintro() {
		return clubintro;
	}
	public String getClubname() {
		return clubname;
	}
	public String getClubnumber() {
		return clubnumber;
	}
	public String getClublogo() {
		return clublogo;
	}
	public String getClubcoverImg() {
		return clubcoverImg;
	}
	/**
	 * The setters from here on pair one to one with the fourteen getters just above. Each replaces
	 * the stored value outright, null included.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setClubuserid(String clubuserid) {
		this.clubuserid = clubuserid;
	}
	public void setClubpositionX(String clubpositionX) {
		this.clubpositionX = clubpositionX;
	}
	public void setClubpositionY(String clubpositionY) {
		this.clubpositionY = clubpositionY;
	}
	public void setClubcreattime(String clubcreattime) {
		this.clubcreattime = clubcreattime;
	}
	public void setClubaddress(String clubaddress) {
		this.clubaddress = clubaddress;
	}
	public void setClubintro(String clubintro) {
		this.clubintro = clubintro;
	}
	public void setClubname(String clubname) {
		this.clubname = clubname;
	}
	public void setClubnumber(String clubnumber) {
		this.clubnumber = clubnumber;
	}
	public void setClublogo(String clublogo) {
		this.clublogo = clublogo;
	}
	public void setClubcoverImg(String clubcoverImg) {
		this.clubcoverImg = clubcoverImg;
	}
	
	
}
