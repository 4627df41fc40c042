package com.ralnevo.health.entity;

/**
 * A home banner / topic: title holds the banner image key, url the page, type "1" a challenge.
 */
public class RecArticleEntity {
    private String title;
    private String url;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
