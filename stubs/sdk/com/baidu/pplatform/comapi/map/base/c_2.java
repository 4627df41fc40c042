// Stand-in for an internal type of the Baidu navigation SDK (not served).
package com.baidu.pplatform.comapi.map.base;

public class c_2 {
}
