/*
 * Holds one trend record as plain data: the poster's identity and profile fields, the trend's
 * text, picture, address and types, its course id, its like and comment counts, and the lists of
 * comments and favorites. Every field except picTag is public and also has a matching getter and
 * setter, so callers can read or write either way with the same effect. No method checks or
 * converts a value.
 */
package com.ralnevo.health.entity;

import java.util.ArrayList;

/**
 * Fields start out null, and likenumber starts at 0, until a setter or a direct assignment fills
 * them; nothing in this class builds the two lists.
 */
public class Trend {
/**
 * 评论数目
 */
 public String commentnumber;
/**
 * 评论集合
 */
 public  ArrayList<CommentItem> comments;
/**
 * 课程id
 */
 public  String courseid;
/**
 * 创建时间
 */
 public  String created_time;
/**
 * 点赞集合
 */
 public  ArrayList<FavoriteItem> favorite;
/**
 * 动态id
 */
 public String id;
/**
 * 是否已点赞
 */
 public  String isfavorite;
/**
 * 是否公开
 */
 public  String ispublic;
/**
 * 点赞数
 */
 public  int likenumber;
/**
 * 地址
 */
 public  String trendaddress;
/**
 * 内容
 */
 public  String trendcontent;
/**
 * 图片
 */
 public  String trendpicture;
/**
 * 运动类型
 */
 public  String trendsportstype;
/**
 * 动态类型
 */
 public  String trendtype;
/**
 * 头像
 */
 public  String userheadportrait;
/**
 * 用户id
 */
 public  String userid;
/**
 * 昵称、教练名称
 */
 public  String usernickname;
/**
 * 动态发布人类型
 */
 public  String usernicktype;
/**
 * 性别
 */
 public  String usersex;
 
 /**
  * picTag is the only private field and has no counterpart among the documented public fields, so
  * it can be reached only through getPicTag and setPicTag.
  */
 private String picTag;
 
 public String getPicTag() {
  return picTag;
 }

 public void setPicTag(String picTag) {
  this.picTag = picTag;
 }

 /**
  * The comment count is kept as a String while the like count in getLikenumber is an int, so
  * callers must parse this one before doing arithmetic on it.
  */
 public String getCommentnumber() {
  return commentnumber;
 }

 public void setCommentnumber(String commentnumber) {
  this.commentnumber = commentnumber;
 }

 /**
  * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
  * Trend's comments; it is null until set.
  */
 public ArrayList<CommentItem> getComments() {
  return comments;
 }

 public void setComments(ArrayList<CommentItem> comments) {
  this.comments = comments;
 }

 public String getCourseid() {
  return courseid;
 }

 public void setCourseid(String courseid) {
  this.courseid = courseid;
 }

 public String getCreated_time() {
  return created_time;
 }

 public void setCreated_time(String created_time) {
  this.created_time = created_time;
 }

 public ArrayList<FavoriteItem> getFavorite() {
  return favorite;
 }

 public void setFavorite(ArrayList<FavoriteItem> favorite) {
  this.favorite = favorite;
 }

 public String getId() {
  return id;
 }

 public void setId(String id) {
  this.id = id;
 }

 /**
  * isfavorite and ispublic are Strings rather than booleans, so any check against them is a text
  * comparison chosen by the caller.
  */
 public String getIsfavorite() {
  return isfavorite;
 }

 public void setIsfavorite(String isfavorite) {
  this.isfavorite = isfavorite;
 }

 public String getIspublic() {
  return ispublic;
 }

 public void setIspublic(String ispublic) {
  this.ispublic = ispublic;
 }

 public int getLikenumber() {
  return likenumber;
 }

 public void setLikenumber(int likenumber) {
  this.likenumber = likenumber;
 }

 public String getTrendaddress() {
  return trendaddress;
 }

 public void setTrendaddress(String trendaddress) {
  this.trendaddress = trendaddress;
 }

 public String getTrendcontent() {
  return trendcontent;
 }

 public void setTrendcontent(String trendcontent) {
  this.trendcontent = trendcontent;
 }

 public String getTrendpicture() {
  return trendpicture;
 }

 public void setTrendpicture(String trendpicture) {
  this.trendpicture = trendpicture;
 }

 public String getTrendsportstype() {
  return trendsportstype;
 }

 public void setTrendsportstype(String trendsportstype) {
  this.trendsportstype = trendsportstype;
 }

 public String getTrendtype() {
  return trendtype;
 }

 public void setTrendtype(String trendtype) {
  this.trendtype = trendtype;
 }

 public String getUserheadportrait() {
  return userheadportrait;
 }

 public void setUserheadportrait(String userheadportrait) {
  this.userheadportrait = userheadportrait;
 }

 public String getUserid() {
  return userid;
 }

 public void setUserid(String userid) {
  this.userid = userid;
 }

 public String getUsernickname() {
  return usernickname;
 }

 public void setUsernickname(String usernickname) {
  this.usernickname = usernickname;
 }

 public String getUsernicktype() {
  return usernicktype;
 }

 public void setUsernicktype(String usernicktype) {
  this.usernicktype = usernicktype;
 }

 public String getUsersex() {
  return usersex;
 }

 public void setUsersex(String usersex) {
  this.usersex = usersex;
 }
 
}
