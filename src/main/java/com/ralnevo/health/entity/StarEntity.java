package com.ralnevo.health.entity;

/**
 * A club star: a user (userid, portrait as in Fans) shown under name.
 */
public class StarEntity extends Fans {
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
