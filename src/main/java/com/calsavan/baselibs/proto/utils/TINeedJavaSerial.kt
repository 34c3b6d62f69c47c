package com.calsavan.baselibs.proto.utils

/**
 * 使用Java序列化的类需要实现该接口
 */
interface TINeedJavaSerial
