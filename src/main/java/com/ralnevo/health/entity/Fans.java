package com.ralnevo.health.entity;

/**
 * A user row in follow lists. id is the listed user's id (some lists send it as userid instead);
 * flag is the relation to the viewer: 1 none, 2 mutual, 3 they follow me, 4 I follow them, 5 self.
 * time is the paging cursor of the friend lists. sex is numeric text.
 */
public class Fans {
    public String id;
    public String userid;
    public String nickname;
    public String portrait;
    public String sex;
    public String birthday;
    public String flag;
    public String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
