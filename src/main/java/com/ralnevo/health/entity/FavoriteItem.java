package com.ralnevo.health.entity;

/**
 * A user who liked a trend (or a course member). Same user fields as Fans; the follow relation
 * comes as isattention, with the same values as Fans.flag.
 */
public class FavoriteItem extends Fans {
    public String isattention;

    public String getIsattention() {
        return isattention;
    }

    public void setIsattention(String isattention) {
        this.isattention = isattention;
    }
}
