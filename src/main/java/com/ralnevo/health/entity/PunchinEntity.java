/*
 * Carries the same twenty-six String fields as the detailed variant, with plain getters and
 * setters, but keeps favorite and comments as single Strings instead of lists. Whatever those two
 * hold stays raw text, and nothing here parses it into items. No field is checked or converted, so
 * every value is null until set, and numbers come back as text.
 */
package com.ralnevo.health.entity;

public class PunchinEntity {

    /**
     * id and time are stored as given, with no format enforced.
     */
    private String id;
    private String time;
    private String picTag;
    /**
     * countday, weight and the sport, food and playcard figures are Strings, so callers must parse
     * them and cope with null or empty text.
     */
    private String countday;
    private String weight;
    private String sport_num;
    private String food_num;
    private String playcard_sport;
    private String playcard_food;
//    title
    private String coursetitle;
//    address
    private String trendaddress;
//    conent
    private String trendcontent;
//    picture
    private String trendpicture;
//    isFoucus
    private String isfavorite;
//    head icon
    private String userheadportrait;
//    usersex
    private String usersex;
//    usernick
    private String usernickname;
//    vipid
    private String usernicktype;

//    post time
    private String created_time;
//    admire
    private String likenumber;
//    comment
    private String commentnumber;
    /**
     * trendtype, ispublic and trendsportstype are codes kept as text, and any value is accepted.
     */
    private String trendtype;
    private String userid;
    private String courseid;
    private String ispublic;
    private String trendsportstype;

    /**
     * A public String, so it can be read or written directly as well as through getFavorite and
     * setFavorite; whatever it describes stays unparsed.
     */
    public String favorite;

    /**
     * A public String like favorite; no code links it to commentnumber, so the two can disagree.
     */
    public String comments;


    // Getters
    public String getIsfavorite() {
        // isfavorite is text, so any yes or no test is a string comparison against the stored
        // value.
        return isfavorite;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getUsernickname() {
        return usernickname;
    }

    public String getUsernicktype() {
        return usernicktype;
    }

    public String getUserheadportrait() {
        return userheadportrait;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getPicTag() {
        return picTag;
    }

    public String getCountday() {
        return countday;
    }

    public String getWeight() {
        return weight;
    }

    public String getSport_num() {
        return sport_num;
    }

    public String getFood_num() {
        return food_num;
    }

    public String getPlaycard_sport() {
        return playcard_sport;
    }

    public String getPlaycard_food() {
        return playcard_food;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public String getTrendaddress() {
        return trendaddress;
    }

    public String getTrendcontent() {
        return trendcontent;
    }

    public String getTrendpicture() {
        return trendpicture;
    }

    public String getCreated_time() {
        return created_time;
    }

    /**
     * likenumber and commentnumber are returned exactly as set; no counting happens here.
     */
    public String getLikenumber() {
        return likenumber;
    }

    public String getCommentnumber() {
        return commentnumber;
    }

    public String getTrendtype() {
        return trendtype;
    }

    public String getUserid() {
        return userid;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getIspublic() {
        return ispublic;
    }

    public String getTrendsportstype() {
        return trendsportstype;
    }

    //setters
    public void setIsfavorite(String isfavorite) {
        this.isfavorite = isfavorite;
    }

    public void setUsersex(String usersex) {
        this.usersex = usersex;
    }

    public void setUsernickname(String usernickname) {
        this.usernickname = usernickname;
    }

    public void setUsernicktype(String usernicktype) {
        this.usernicktype = usernicktype;
    }

    /**
     * userheadportrait, usersex, usernickname and usernicktype are stored as given and are not
     * checked against any other user data.
     */
    public void setUserheadportrait(String userheadportrait) {
        this.userheadportrait = userheadportrait;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPicTag(String picTag) {
        this.picTag = picTag;
    }

    public void setCountday(String countday) {
        this.countday = countday;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setSport_num(String sport_num) {
        this.sport_num = sport_num;
    }

    public void setFood_num(String food_num) {
        this.food_num = food_num;
    }

    public void setPlaycard_sport(String playcard_sport) {
        this.playcard_sport = playcard_sport;
    }

    public void setPlaycard_food(String playcard_food) {
        this.playcard_food = playcard_food;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public void setTrendaddress(String trendaddress) {
        this.trendaddress = trendaddress;
    }

    public void setTrendcontent(String trendcontent) {
        this.trendcontent = trendcontent;
    }

    public void setTrendpicture(String trendpicture) {
        this.trendpicture = trendpicture;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setLikenumber(String likenumber) {
        this.likenumber = likenumber;
    }

    public void setCommentnumber(String commentnumber) {
        this.commentnumber = commentnumber;
    }

    public void setTrendtype(String trendtype) {
        this.trendtype = trendtype;
    }

    /**
     * userid and courseid are plain text; nothing here checks that they match an existing user or
     * course.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setIspublic(String ispublic) {
        this.ispublic = ispublic;
    }

    public void setTrendsportstype(String trendsportstype) {
        this.trendsportstype = trendsportstype;
    }

    /**
     * The favorite and comments accessors follow the other setters; they only pass the public
     * fields through and add no checks.
     */
    public String getFavorite() {
        return favorite;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Accepts any text, including null or empty, and replaces the previous value.
     */
    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    /**
     * Replaces comments with the given text unchanged; null is stored as null.
     */
    public void setComments(String comments) {
        this.comments = comments;
    }
}
