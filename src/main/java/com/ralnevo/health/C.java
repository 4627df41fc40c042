/*
 * String keys and one int shared across the app. Most are field names such as objectId, createdAt
 * or from; the rest are a broadcast action string and a page size of 10. Every member except
 * FROM_NAME is a compile-time constant.
 */
package com.ralnevo.health;

public class C {
    public static final String ACTION_REGISTER_FINISH = "com.avoscloud.chat.register";
    public static final String CONV = "conv";
    public static final String CREATED = "created";
    public static final String CREATED_AT = "createdAt";
    public static final String FROM = "from";
    public static final String NAME = "name";
    public static final String OBJECT_ID = "objectId";
    public static final String ONLINE = "online";
    public static final int PAGE_SIZE = 10;
    public static final String TO = "to";
    public static final String TXT = "txt";
    public static final String TYPE = "type";
    public static final String UPDATED_AT = "updatedAt";
    public static final String USER_ID = "userid";

    /**
     * Not final, so any code can reassign it, and every later reader sees the new value.
     */
    public static String FROM_NAME = "fromName";
}
