package com.ralnevo.health.entity;

/**
 * One comment under a trend, punch-in, discussion or club post. type "1" is a direct comment;
 * any other value is a reply to commentreplyusernickname, whose text is replycontent.
 */
public class CommentItem {
    public String id;
    public String commentuserid;
    public String commentusernickname;
    public String commentcontent;
    public String commentreplyusernickname;
    public String replycontent;
    public String type;
    public String created_time;
    public String userheadportrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentuserid() {
        return commentuserid;
    }

    public void setCommentuserid(String commentuserid) {
        this.commentuserid = commentuserid;
    }

    public String getCommentusernickname() {
        return commentusernickname;
    }

    public void setCommentusernickname(String commentusernickname) {
        this.commentusernickname = commentusernickname;
    }
}
