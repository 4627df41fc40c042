package com.ralnevo.health.entity;

/**
 * A suggested photo tag (sign/tagList).
 */
public class TagType {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
