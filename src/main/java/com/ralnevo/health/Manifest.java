/*
 * Holds the app's one custom permission name as a string constant.
 */
package com.ralnevo.health;

public final class Manifest {
    public static final class permission {
        public static final String health = "getui.permission.GetuiService.com.ralnevo.health";
    }
}
