/*
 * Holds a sport entry's id, name, calorie and time as Strings with plain accessors; because it is
 * Serializable, instances can pass through Java serialization, for example as Intent extras.
 */
package com.ralnevo.health.entity;

import java.io.Serializable;

public class SportType implements Serializable {

    private String id;
    /**
     * calorie and time are text, so callers must parse them before computing with them.
     */
    private String calorie;
    private String time;
    private String name;

    public String getId() {
        return id;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    //---------setters
    public void setId(String id) {
        this.id = id;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setName(String name) {
        this.name = name;
    }
}
