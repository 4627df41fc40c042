/*
 * Holds one set of body measurements as text, with a getter and setter for each value. Nothing is
 * parsed or checked here: a value the server leaves out stays null, and units and number format
 * are whatever the server sent.
 */
package com.ralnevo.health.entity;

/**
 * Latest body measurements (own/otherBodyList). Every value is text as the server sends it;
 * taitui is the leg-raise count, volume the belly girth.
 */
public class BodyEntity {
    /**
     * A parser that binds JSON by bean property name, as fastjson does, fills each field from the
     * key of the same name, so renaming a getter/setter pair changes which key it reads.
     */
    private String height;
    private String weight;
    private String chest;
    private String waist;
    private String hip;
    private String arm;
    private String thigh;
    private String calf;
    /**
     * Counts are text like the girths, so any arithmetic on them needs a parse that copes with
     * null or non-numeric text.
     */
    private String pushups;
    private String volume;
    private String taitui;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getChest() {
        return chest;
    }

    public void setChest(String chest) {
        this.chest = chest;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getHip() {
        return hip;
    }

    public void setHip(String hip) {
        this.hip = hip;
    }

    public String getArm() {
        return arm;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    public String getThigh() {
        return thigh;
    }

    public void setThigh(String thigh) {
        this.thigh = thigh;
    }

    public String getCalf() {
        return calf;
    }

    public void setCalf(String calf) {
        this.calf = calf;
    }

    public String getPushups() {
        return pushups;
    }

    public void setPushups(String pushups) {
        this.pushups = pushups;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTaitui() {
        return taitui;
    }

    public void setTaitui(String taitui) {
        this.taitui = taitui;
    }
}
