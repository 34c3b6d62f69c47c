/* Stand-in for the AMap SDK: navigation data type, only named in the listener interface. */
package com.amap.api.navi.model;

public class AimLessModeStat {
}
