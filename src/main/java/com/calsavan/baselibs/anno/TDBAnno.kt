package com.calsavan.baselibs.anno

/**
 * Dec: 用来配置数据库表的注解
 */
@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FIELD)
annotation class TDBAnno(
        /**
         * 是否是表字段
         */
        val isDBField : Boolean = true,

        /**
         * 是否是主键
         */
        val isPK : Boolean = false,

        /**
         * 插入时是否需要包含主键
         */
        val isPKNeed2Ins : Boolean = false


                        )
