/*
 * Marker interface joining TINeedJavaSerial and Java Serializable, with no members of its own.
 */
package com.calsavan.baselibs.interfaces

import com.calsavan.baselibs.proto.utils.TINeedJavaSerial
import java.io.Serializable

interface TIDB : TINeedJavaSerial, Serializable
