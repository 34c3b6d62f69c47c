package com.calsavan.baselibs.proto.anno

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target
import kotlin.reflect.KClass

/**
 * 枚举字段注解，由 TEnum.parseEnum 解析
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class TEnumAnno(
	val cls: KClass<*> = Any::class,
	val defaultValue: String = "",
	val desc: String = ""
)
