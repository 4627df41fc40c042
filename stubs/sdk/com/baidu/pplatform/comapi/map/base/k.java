// Stand-in for an internal base class of the Baidu navigation SDK (not served).
package com.baidu.pplatform.comapi.map.base;

public abstract class k {
    protected int a_4;
}
