package com.ralnevo.health.entity;

/**
 * A system notice; url, when not empty, is opened on tap.
 */
public class SysMessageItem {
    public String content;
    public String created_time;
    public String url;
}
