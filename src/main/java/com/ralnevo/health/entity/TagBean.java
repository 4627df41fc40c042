package com.ralnevo.health.entity;

import java.io.Serializable;

/**
 * A tag placed on a photo. tagX and tagY are fractions of the photo width, as text. Travels
 * as a Serializable Intent extra and is sent as picTag JSON [{tagText, tagX, tagY}].
 */
public class TagBean implements Serializable {
    private String tagText;
    private String tagX;
    private String tagY;

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public String getTagX() {
        return tagX;
    }

    public void setTagX(String tagX) {
        this.tagX = tagX;
    }

    public String getTagY() {
        return tagY;
    }

    public void setTagY(String tagY) {
        this.tagY = tagY;
    }
}
