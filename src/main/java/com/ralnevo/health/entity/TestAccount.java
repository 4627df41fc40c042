/*
 * A Serializable pair of public name and password Strings with no accessors.
 */
package com.ralnevo.health.entity;

import java.io.Serializable;

public class TestAccount implements Serializable {

    public String name;
    public String password;
}
