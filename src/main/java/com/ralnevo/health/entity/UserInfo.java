/*
 * Holds a user's profile and account values as fifteen public String fields, each paired with a
 * plain getter and setter that read or replace it without checks.
 */
package com.ralnevo.health.entity;

/**
 * All fields default to null, and since they are public the accessors are optional; a direct field
 * write and a setter call have the same effect.
 */
public class UserInfo {
    /**
     * balance and totalmoney are stored as text, so callers must parse them before comparing or
     * adding amounts.
     */
    public String balance;
    public String goodat;
    public String myfeans;
    public String myfollow;
    public String nickname;
    public String ownerphoto;
    public String rongtoken;
    /**
     * Both scoring fields are Strings as well, so any ordering or averaging of them depends on the
     * caller parsing the text first.
     */
    public String studebtscoring;
    public String systemscoring;
    public String tel;
    public String totalmoney;
    /**
     * userbirthday is kept as whatever text was assigned; no date parsing or format check happens
     * in this class.
     */
    public String userbirthday;
    public String userheadportrait;
    public String usersex;
    public String usertype;
    
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getGoodat() {
		return goodat;
	}
	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}
	public String getMyfeans() {
		return myfeans;
	}
	public void setMyfeans(String myfeans) {
		this.myfeans = myfeans;
	}
	public String getMyfollow() {
		return myfollow;
	}
	public void setMyfollow(String myfollow) {
		this.myfollow = myfollow;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getOwnerphoto() {
		return ownerphoto;
	}
	public void setOwnerphoto(String ownerphoto) {
		this.ownerphoto = ownerphoto;
	}
	public String getRongtoken() {
		return rongtoken;
	}
	public void setRongtoken(String rongtoken) {
		this.rongtoken = rongtoken;
	}
	public String getStudebtscoring() {
		return studebtscoring;
	}
	public void setStudebtscoring(String studebtscoring) {
		this.studebtscoring = studebtscoring;
	}
	public String getSystemscoring() {
		return systemscoring;
	}
	public void setSystemscoring(String systemscoring) {
		this.systemscoring = systemscoring;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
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
    
}
