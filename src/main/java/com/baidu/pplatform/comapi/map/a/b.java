/*
 * Abstract subclass of k with two fields that start as null: a() returns the string d, b() always
 * returns null, and c() returns the inherited a_4.
 */
package com.baidu.pplatform.comapi.map.a;

import android.os.Bundle;

import com.baidu.pplatform.comapi.map.base.k;

public abstract class b extends k {

    com.baidu.pplatform.comapi.map.base.c_2 c = null;
    String d = null;

    public String a() {
        return this.d;
    }

    public Bundle b() {
        return null;
    }

    public int c() {
        return this.a_4;
    }
}
