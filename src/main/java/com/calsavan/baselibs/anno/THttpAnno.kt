package com.calsavan.baselibs.anno

import kotlin.reflect.KClass

/**
 * Dec: 用来配置http请求对应字段的
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class THttpAnno(
        /**
         * 字段的描述
         */
        val desc : String="",

        /**
         * 是否固定该数据
         */
        val fix : String="",

        /**
         * 是否是成员，还是方法
         */
        val isField : Boolean = true,

        /**
         * 请求类型
         */
        val reqType : String = "",

        /**
         * 如果返回能解析成id的类,就填写该值
         */
        val resClass:KClass<*> = Any::class
                        )
