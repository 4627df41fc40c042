package com.ralnevo.health.entity;

/**
 * A reply or praise notice row. userid/username/userportrait name the other user; trendid is the
 * target (trend, discussion or club post), trendstype "1" a photo trend, else a punch-in.
 * type is "trendscomment", "coursecomment" or "clubcomment" for replies, "trends" or "fans" for praise.
 */
public class Message {
    public String userid;
    public String username;
    public String userportrait;
    public String type;
    public String trendstype;
    public String trendid;
    public String trendscommentcontent;
    public String trendscommenttime;
    public String trendphoto;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTrendid() {
        return trendid;
    }

    public void setTrendid(String trendid) {
        this.trendid = trendid;
    }
}
