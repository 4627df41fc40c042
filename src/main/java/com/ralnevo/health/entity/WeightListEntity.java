/*
 * Holds one day-and-weight pair as two private Strings, set and read only through plain setters
 * and getters.
 */
package com.ralnevo.health.entity;

public class WeightListEntity {
    private String day;
    private String weight;
    public String getDay() {
        return day;
    }
    public String getWeight() {
        return weight;
    }
    public void setDay(String day) {
        this.day = day;
    }
    public void setWeight(String weight) {
        this.weight = weight;
    }

}
