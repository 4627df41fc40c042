/*
 * Carries one club's detail record as fifteen private String properties, each with a getter that
 * returns the field and a setter that overwrites it. There is no constructor logic, validation or
 * derived value. Every property is null until its setter runs, and any string is accepted as is.
 * Callers fill the object one property at a time and read it back the same way.
 */
package com.ralnevo.health.entity;

public class AllClubDetailEntity {
	/**
	 id: 社团主键
	 clubcoverImg: 封面图片
	 clubname: 名称
	 clubuserid: 创建者用户id
	 clubintro: 介绍
	 clubpositionX: 坐标x
	 clubpositionY: 坐标y
	 clubaddress: 社团地址
	 clubcreattime: 创建时间
	 uptime: 更新时间
	 clubflag: 推荐标志
	 clubread: 社团阅读次数
	 clubnumber: 社团成员个数
	 clubcause: 社团类型
	 clublogo: 社团logo
	 */
		private String id;
		private String clubcoverImg;
		private String clubname;
		private String clubuserid;
		private String clubintro;
		/**
		 * Coordinates are held as text, so any distance or map calculation needs a parse first. A
		 * value like "abc" fails only at that parse, never here.
		 */
		private String clubpositionX;
		private String clubpositionY;
		private String clubaddress;
		private String clubcreattime;
		private String uptime;
		private String clubflag;
		/**
		 * Read and member counts are strings too. Incrementing clubread means parsing, adding and
		 * writing back, so "41" becomes "42". Nothing here keeps the counts numeric or
		 * non-negative.
		 */
		private String clubread;
		private String clubnumber;
		private String clubcause;
		private String clublogo;
		public String getId() {
			return id;
		}
		public String getClubcoverImg() {
			return clubcoverImg;
		}
		public String getClubname() {
			return clubname;
		}
		public String getClubuserid() {
			return clubuserid;
		}
		public String getClubintro() {
			return clubintro;
		}
		public String getClubpositionX() {
			return clubpositionX;
		}
		public String getClubpositionY() {
			return clubpositionY;
		}
		public String getClubaddress() {
			return clubaddress;
		}
		public String getClubcreattime() {
			return clubcreattime;
		}
		public String getUptime() {
			return uptime;
		}
		public String getClubflag() {
			return clubflag;
		}
		public String getClubread() {
			return clubread;
		}
		public String getClubnumber() {
			return clubnumber;
		}
		public String getClubcause() {
			return clubcause;
		}
		public String getClublogo() {
			return clublogo;
		}
		/**
		 * Setters store the reference they are given without trimming or checking it, and passing
		 * null clears the property.
		 */
		public void setId(String id) {
			this.id = id;
		}
		public void setClubcoverImg(String clubcoverImg) {
			this.clubcoverImg = clubcoverImg;
		}
		public void setClubname(String clubname) {
			this.clubname = clubname;
		}
		public void setClubuserid(String clubuserid) {
			this.clubuserid = clubuserid;
		}
		public void setClubintro(String clubintro) {
			this.clubintro = clubintro;
		}
		public void setClubpositionX(String clubpositionX) {
			this.clubpositionX = clubpositionX;
		}
		public void setClubpositionY(String clubpositionY) {
			this.clubpositionY = clubpositionY;
		}
		public void setClubaddress(String clubaddress) {
			this.clubaddress = clubaddress;
		}
		public void setClubcreattime(String clubcreattime) {
			this.clubcreattime = clubcreattime;
		}
		public void setUptime(String uptime) {
			this.uptime = uptime;
		}
		public void setClubflag(String clubflag) {
			this.clubflag = clubflag;
		}
		public void setClubread(String clubread) {
			this.clubread = clubread;
		}
		public void setClubnumber(String clubnumber) {
			this.clubnumber = clubnumber;
		}
		public void setClubcause(String clubcause) {
			this.clubcause = clubcause;
		}
		public void setClublogo(String clublogo) {
			this.clublogo = clublogo;
		}
		

}
