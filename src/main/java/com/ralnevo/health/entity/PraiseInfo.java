package com.ralnevo.health.entity;

/**
 * A praise/follow notice (own/favoritelist): a Message plus the time and the course title.
 */
public class PraiseInfo extends Message {
    public String favoritetime;
    public String coursetitle;

}
