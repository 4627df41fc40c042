/*
 * Holds one user's profile: follower counts, images, contact and chat tokens, money and scoring
 * figures, and body details. Every field is a String with a plain getter and setter and no checks.
 * Each field starts as null, and numbers, dates and the flag reach callers as unparsed text. Only
 * the default constructor exists, so an instance is filled in field by field through its setters.
 */
package com.ralnevo.health.entity;

public class FriendInfo {

    /**
     * myfeans and myfollow are counts kept as text; parse them before any arithmetic, and expect
     * null if the setter was never called.
     */
    private String myfeans;//"粉丝",
    private String myfollow;//"关注",
    private String userheadportrait;//"头像",
    private String goodat;//"特长",
    private String tel;//"电话",
    /**
     * rongtoken is stored and returned unchanged; nothing here checks or refreshes it.
     */
    private String rongtoken;//"融云",
    private String nickname;//"昵称",
    private String ownerphoto;//"背景图",
    /**
     * totalmoney, balance and both scoring fields are Strings, so callers that compare or add them
     * must parse them and handle null or empty values themselves.
     */
    private String totalmoney;//"累计智币",
    private String systemscoring;//"系统积分",
    private String studebtscoring;//"学生积分",
    private String balance;//"余额",
    private String usersex;//"性别",
    /**
     * flag is text, not a boolean, so any friendship test is a string comparison against whatever
     * value was set.
     */
    private String flag;// "是否是好友",
    private String usertype;//"用户类型",
    /**
     * userbirthday is neither parsed nor validated; a value in the format the trailing comment
     * shows is returned exactly as stored.
     */
    private String userbirthday;//"1993-01-01",
    private String userintroduce;//"用户简介"
    private String userweight;//用户体重
    private String userheight;//用户身高
    private String userarea;//用户地区

    /**
     * Each accessor for userarea, userintroduce, userweight and userheight is paired with its
     * setter; the remaining getters are grouped together, with their setters after them.
     */
    public String getUserarea() {
        return userarea;
    }

    public void setUserarea(String userarea) {
        this.userarea = userarea;
    }

    public String getUserintroduce() {
        return userintroduce;
    }

    public void setUserintroduce(String userintroduce) {
        this.userintroduce = userintroduce;
    }

    public String getUserweight() {
        return userweight;
    }

    public void setUserweight(String userweight) {
        this.userweight = userweight;
    }

    public String getUserheight() {
        return userheight;
    }

    public void setUserheight(String userheight) {
        this.userheight = userheight;
    }

    public String getMyfeans() {
        return myfeans;
    }

    public String getMyfollow() {
        return myfollow;
    }

    public String getUserheadportrait() {
        return userheadportrait;
    }

    public String getGoodat() {
        return goodat;
    }

    public String getTel() {
        return tel;
    }

    public String getRongtoken() {
        return rongtoken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOwnerphoto() {
        return ownerphoto;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public String getSystemscoring() {
        return systemscoring;
    }

    public String getStudebtscoring() {
        return studebtscoring;
    }

    public String getBalance() {
        return balance;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getFlag() {
        return flag;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getUserbirthday() {
        return userbirthday;
    }

    public void setMyfeans(String myfeans) {
        this.myfeans = myfeans;
    }

    public void setMyfollow(String myfollow) {
        this.myfollow = myfollow;
    }

    public void setUserheadportrait(String userheadportrait) {
        this.userheadportrait = userheadportrait;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setRongtoken(String rongtoken) {
        this.rongtoken = rongtoken;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOwnerphoto(String ownerphoto) {
        this.ownerphoto = ownerphoto;
    }

    public void setTotalmoney(String totalmoney) {
        this.totalmoney = totalmoney;
    }

    public void setSystemscoring(String systemscoring) {
        this.systemscoring = systemscoring;
    }

    public void setStudebtscoring(String studebtscoring) {
        this.studebtscoring = studebtscoring;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public void setUserbirthday(String userbirthday) {
        this.userbirthday = userbirthday;
    }
}
