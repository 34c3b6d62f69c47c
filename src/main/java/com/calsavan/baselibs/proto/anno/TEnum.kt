/*
 * Builds lookup maps from annotated fields by reflection. parseEnum reads a class's fields in the
 * order TDeclaredFields gives and creates one instance to read their values. It then fills the
 * caller's map from each field's TEnumAnno, according to one of the TYPE_ constants.
 */
package com.calsavan.baselibs.proto.anno

import com.calsavan.baselibs.proto.utils.TDeclaredFields
import com.calsavan.baselibs.tools.TTools
import java.lang.reflect.Field

class TEnum {
    companion object {
        val TYPE_CLASS = 0
        val TYPE_DEFAULT = 1
        val TYPE_DESC = 2
        val TYPE_CLASS_2_MAP = 3


        /**
         * The map is cleared first, so it holds only this call's entries. cls needs a usable
         * no-arg constructor. Any failure is logged by TTools.javaErr and keeps the entries added
         * before it. A type matching no constant leaves the map empty, and fields with equal keys
         * keep the later field's entry.
         */
        fun parseEnum(cls: Class<*>,type: Int,map: HashMap<Any,Any>) {
            map.clear()
            try {
                // 解析这个枚举所有的注解
                val fields = TDeclaredFields.getDeclaredFieldsOrder(cls)
                // 创建实例，用于读取字段值
                val ins: Any = cls.newInstance()

                for (i in 0 until fields!!.size) {
                    val field: Field = fields[i]
                    field.setAccessible(true)
                    val anno: TEnumAnno? = field.getAnnotation(TEnumAnno::class.java)

                    if (anno != null) {
                        if (type == TYPE_CLASS) {
                            // field value -- class
                            map[field[ins]] = anno.cls
                        }else if(type == TYPE_CLASS_2_MAP) {
                            //  class -- field value
                            map[anno.cls] = field[ins]
                        }else if(type == TYPE_DEFAULT){
                            map[field[ins]] = anno.defaultValue
                        }else if(type == TYPE_DESC){
                            map[field[ins]] = anno.desc
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                TTools.javaErr(e)
            } catch (e: IllegalAccessException) {
                TTools.javaErr(e)
            } catch (e: InstantiationException) {
                TTools.javaErr(e)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }
        }

    }
}
