/*
 * Declares two native methods backed by the t_demo library, which each constructor call loads.
 */
package com.calsavan.driver.util

/**
 * 1.ndk的c库的类
 */
class TNDKTools {
    /**
     * 2.初始化c库
     */
    external fun initJni()

    /**
     * 3.c库的校验函数
     */
    external fun validcode(basic_string: String): String

    init {
        System.loadLibrary("t_demo")
    }

}
