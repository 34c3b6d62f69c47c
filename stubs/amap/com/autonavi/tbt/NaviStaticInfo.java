/* Stand-in for the AMap SDK: navigation engine data type, only named in the listener interface. */
package com.autonavi.tbt;

public class NaviStaticInfo {
}
