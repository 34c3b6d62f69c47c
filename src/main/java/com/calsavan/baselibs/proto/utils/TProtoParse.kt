/*
 * Converts between objects and byte arrays by walking their fields through reflection, in the
 * order given by TDeclaredFields.getDeclaredFieldsOrder. msgBody2byte sizes a buffer with
 * getLeftLen and writes the fields one after another. byte2MsgBody reads them back from a start
 * index and uses getArrBodyByName and setTProtoItemsData for the variable-length parts. A variable
 * part gets its length from one of three sources: a companion field named with the "Len" suffix,
 * an array the field already holds, or the bytes left after protoFixLen and the size of the later
 * fields. Shorts and ints go through byteUtil, and fields whose TProAnno has isField false are
 * skipped everywhere.
 */
package com.calsavan.baselibs.proto.utils

import android.annotation.SuppressLint

import com.calsavan.baselibs.proto.absclass.TAProtoUtils
import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.proto.anno.TProAnno

import java.io.Serializable
import java.lang.reflect.Field
import java.nio.charset.Charset

@SuppressLint("DefaultLocale")

/**
 * 描述  通讯协议解析
 */
class TProtoParse : Serializable {

    //消息固定字段长度
    var protoFixLen = 1

    //ArrayList字段的长度后缀
    private val LEN_SUF = "Len"

    //字符集编码方式
    private var charCode = "UTF-8"

    /**
     * All short and int reads and writes go through this helper, and setByteUtil replaces it
     * together with charCode.
     */
    private var byteUtil = TByteUtil()

    /**
     * 设置字节序
     */
    fun setByteUtil(byteUtil: TByteUtil) {
        this.byteUtil = byteUtil
        // The string charset is taken from the new helper, so string lengths and number encoding
        // both follow the object that was passed in.
        this.charCode = byteUtil.charCode
    }

    //根据字段名变量 获得对应Len字段的值
    private fun getLenData(obj: Any, field: Field): Any? {
        var res: Any? = null

        // Only fields declared directly on obj's own class are searched. For a field named body
        // the lookup is bodyLen, and null is returned when no such field exists.
        val cls: Class<Any> = obj.javaClass
        val fields: Array<Field>? = cls.declaredFields
        val fieldName = field.name
        if (fields == null) {
            return res
        }
        for (i in fields.indices) {
            val tmpField = fields[i]
            if (tmpField.name == fieldName + LEN_SUF) {
                //可以设置私有属性是否访问
                tmpField.isAccessible = true
                // The value is returned untyped, and callers parse it through toString(), so a
                // companion of any numeric type works.
                res = tmpField[obj]
                break
            }
        }
        return res
    }

    //根据字段名变量 获得对应字节数组值
    private fun getArrBodyByName(obj: Any, field: Field, msg: ByteArray, offset: Int): ByteArray? {
        var res: ByteArray? = null

        // Access is forced so that private fields can be read and replaced.
        field.isAccessible = true
        val fieldName = field.name
        val data = field[obj]
        // An array that is already present fixes the copy length at its own size and is filled in
        // place. The same instance is returned, and System.arraycopy throws if msg has too few
        // bytes left.
        if (data != null) {
            res = data as ByteArray
            System.arraycopy(msg, offset, res, 0, res.size)
        } else {
            var len: Int //要拷贝几字节数据

            // The companion Len field takes precedence over the remaining-bytes estimate. For
            // example, with msg.size 20, offset 6, protoFixLen 1 and 4 bytes of later fields, len
            // is 20-6-1-4 = 9.
            var lenObj = getLenData(obj, field)
            if (lenObj == null) {
                //根据变量类型，自动计算消息体长度
                len = msg.size - offset - protoFixLen - getLeftLen(obj, fieldName)
            } else {
                //根据 标记变量 获得长度
                len = Integer.parseInt(lenObj.toString())
            }

            // This guards only against reading past the end of msg. A negative len is not caught
            // here.
            if (len > msg.size - offset) {
                throw IndexOutOfBoundsException("len: $len, offset: $offset, size: ${msg.size}")
            }

            // A zero or negative length yields null, so the caller leaves the field unchanged and
            // does not advance its offset.
            if (len > 0) {
                res = ByteArray(len)
                System.arraycopy(msg, offset, res!!, 0, len)
            }
        }

        return res
    }

    /*
    //ArrayList 字段的值
        拷贝msg消息体setTProtoItemsData(obj,field,msg,index+len)
    */
    private fun setTProtoItemsData(
        obj: Any,
        field: Field,
        msg: ByteArray,
        offset: Int
    ): Int { //已拷贝长度

        // len counts the bytes consumed from offset, and it is the return value.
        var len = 0

        val fieldName = field.name

        var lenObj = getLenData(obj, field)
        var count = 0           //记录循环次数
        var isGetLen = false    //是否根据len值计算长度

        // Without a Len companion, count is a byte budget computed like the remaining-bytes
        // length. With a companion, count is the number of items to read.
        if (lenObj == null) {
            //根据变量类型，自动计算消息体长度
            count = msg.size - offset - protoFixLen - getLeftLen(obj, fieldName)
        } else {
            //根据 标记变量 获得长度
            count = Integer.parseInt(lenObj.toString())
            isGetLen = true
        }

        val classType = field.genericType   //返回表示此 Type 的字符串，包括其信息
        val classTypeStr = classType.toString()
        //          java.util.ArrayList<com.jty.tsst.entity.test.proto.Student>
        val itemClassName = classTypeStr.substring(20, classTypeStr.length - 1)
        // The element class is created with newInstance, so it needs a public no-argument
        // constructor and must be a TAProtocolItem.
        val cls = Class.forName(itemClassName)
        val objList: ArrayList<*> = field[obj] as ArrayList<*>
        // The list must already exist on obj. It is cleared so that parsing the same object again
        // replaces the items instead of appending to them.
        objList.clear()

        if (isGetLen) {
            //根据len值计算长度
            for (i in 0..count - 1) {
                // The bounds check runs before each item, so a declared count larger than the data
                // throws once the offset reaches the end of msg.
                if (offset + len >= msg.size) {
                    throw IndexOutOfBoundsException("count: $count, offset: ${offset + len}, size: ${msg.size}")
                }
                val item = cls.newInstance() as TAProtocolItem
                item.byte2proto(msg, offset + len)
                len += item.protoItemLen
                (field[obj] as ArrayList<TAProtocolItem>).add(item)
            }
        } else {
            //根据变量类型，自动计算消息体长度
            while (len < count) {
                val item = cls.newInstance() as TAProtocolItem
                item.byte2proto(msg, offset + len)
                len += item.protoItemLen
                (field[obj] as ArrayList<TAProtocolItem>).add(item)
            }
        }

        return len
    }

    /**
     * 获得当前变量后面还有多少数据未解析
     */
    fun getLeftLen(obj: Any, objFieldName: String?): Int {

        // leftLen adds up the encoded size of every field in order. fieldOffest records the
        // running total at objFieldName, whose own size is never added, so the result is the size
        // of the fields after it. Example: short a, ByteArray b, int c with objFieldName "b" gives
        // a total of 6 and an offset of 2, so 4 is returned. With null, the total size is
        // returned.
        var leftLen = 0
        var fieldOffest = 0

        val fields = TDeclaredFields.getDeclaredFieldsOrder(obj.javaClass)!!

        for (field in fields) {
            //可以设置私有属性是否访问
            field.isAccessible = true
            val fieldName = field.name
            val anno = field.getAnnotation(TProAnno::class.java)
            // Fields excluded from the protocol add nothing, which matches how they are skipped
            // when encoding and decoding.
            if (anno != null && !anno.isField) {
                continue
            }
            //消息变量名
            if (fieldName == objFieldName) {
                fieldOffest = leftLen
            } else if (field.type == Short::class.javaPrimitiveType) {
                leftLen += 2
            } else if (field.type == Byte::class.javaPrimitiveType) {
                leftLen += 1
            } else if (field.type == Int::class.javaPrimitiveType) {
                leftLen += 4
            } else if (field.type == ByteArray::class.java) {
                // Null arrays, strings and items count as zero bytes, and so do types not listed
                // here, including boxed numbers.
                val data = field[obj]
                if (data != null) {
                    val tmpData = data as ByteArray
                    leftLen += tmpData.size
                }

            } else if (field.type == ShortArray::class.java) {
                val data = field[obj]
                if (data != null) {
                    val tmpData = data as ShortArray
                    leftLen += tmpData.size * 2
                }
            } else if (field.type == IntArray::class.java) {
                val data = field[obj]
                if (data != null) {
                    val tmpData = data as IntArray
                    leftLen += tmpData.size * 4
                }
            } else if (field.type == String::class.java) {
                val data = field[obj]
                if (data != null) {
                    val tmpData = data as String
                    // Strings are measured in encoded bytes under charCode, the same encoding
                    // msgBody2byte writes, so the buffer size matches.
                    val tmp = tmpData.toByteArray(charset(charCode))
                    leftLen += tmp.size
                }
            } else if (TAProtocolItem::class.java.isAssignableFrom(field.type)) {

                val data = field[obj]
                if (data != null) {
                    val tmpData = data as TAProtocolItem
                    leftLen += tmpData.protoItemLen
                }

            } else if (ArrayList::class.java.isAssignableFrom(field.type)) {

                val data = field[obj]
                if (data != null) {
                    val tmpData = data as ArrayList<TAProtocolItem>
                    for (itTData in tmpData) {
                        leftLen += itTData.protoItemLen
                    }
                }
            }
        }
        leftLen -= fieldOffest
        return leftLen
    }

    /**
     * 对象转换成byte (存到obj中)
     */
    fun msgBody2byte(obj: Any?): ByteArray? {
        var res: ByteArray? = null

        // A null object encodes to an empty array.
        if (obj == null) {
            res = ByteArray(0)
            return res
        }
        val classType: Class<Any> = obj.javaClass

        val fields = TDeclaredFields.getDeclaredFieldsOrder(classType)
            ?: return ByteArray(0)

        // The current field is kept outside the try so that the error log can name the field that
        // failed.
        var field: Field? = null
        var offest = 0
        try {
            // The buffer is sized by getLeftLen(obj, null). Every branch below must write exactly
            // the bytes counted there, in the same field order.
            val len = getLeftLen(obj, null)
            res = ByteArray(len)
            val buf = res
            var i = 0
            while (i < fields.size) {
                field = fields[i]
                val anno = field.getAnnotation(TProAnno::class.java)
                if (anno != null && !anno.isField) {
                    i++
                    continue
                }
                field.isAccessible = true
                val fieldType = field.type
                val value = field[obj]
                // Null values are skipped, which matches getLeftLen counting them as zero.
                if (value == null) {
                    //空值字段不写入
                } else if (fieldType == Short::class.javaPrimitiveType) {
                    byteUtil.putShort(buf, value as Short, offest)
                    offest += 2
                } else if (fieldType == Byte::class.javaPrimitiveType) {
                    buf[offest] = value as Byte
                    offest += 1
                } else if (field.type == Int::class.javaPrimitiveType) {
                    byteUtil.putInt(buf, value as Int, offest)
                    offest += 4
                } else if (field.type == ByteArray::class.java) {
                    val data = field[obj]
                    if (data != null) {
                        val bValue = data as ByteArray
                        System.arraycopy(bValue, 0, buf, offest, bValue.size)
                        offest += bValue.size
                    }
                } else if (field.type == ShortArray::class.java) {
                    val data = field[obj]
                    if (data != null) {
                        val sValue = data as ShortArray
                        for (s in sValue) {
                            byteUtil.putShort(buf, s, offest)
                            offest += 2
                        }
                    }
                } else if (field.type == IntArray::class.java) {
                    val data = field[obj]
                    if (data != null) {
                        val iValue = data as IntArray
                        for (s in iValue) {
                            byteUtil.putInt(buf, s, offest)
                            offest += 4
                        }
                    }
                } else if (field.type == String::class.java) {
                    val data = field[obj]
                    if (data != null) {
                        val sValue = data as String
                        val bValue = sValue.toByteArray(Charset.forName(charCode))
                        System.arraycopy(bValue, 0, buf, offest, bValue.size)
                        offest += bValue.size
                    }
                } else if (TAProtocolItem::class.java.isAssignableFrom(field.type)) {
                    val data = field[obj]
                    if (data != null) {
                        val sValue = data as TAProtocolItem
                        run {
                            val bValue = sValue.proto2byte()
                            // The buffer space was counted from protoItemLen. If proto2byte
                            // returns more bytes, arraycopy throws and the exception is logged
                            // below.
                            System.arraycopy(bValue, 0, buf, offest, bValue!!.size)
                            offest += bValue.size
                        }
                    }
                } else if (ArrayList::class.java.isAssignableFrom(field.type)) {
                    val data = field[obj]
                    if (data != null) {
                        val sValue = data as ArrayList<TAProtocolItem>
                        for (sItem in sValue) {
                            val bValue = sItem.proto2byte()
                            System.arraycopy(bValue, 0, buf, offest, bValue!!.size)
                            offest += bValue.size
                        }
                    }
                }
                i++
            }
        } catch (e: Exception) {
            TAProtoUtils.javaErr(e)
            TAProtoUtils.javaErr("obj : $obj")
            if (field != null) {
                TAProtoUtils.javaErr("field : " + field.name)
            }
        }
        return res

    }

    /**
     * A new instance is created with the no-argument constructor. A TAProtocolItem parses itself
     * with byte2proto, and its errors are logged while the instance is still returned. Any other
     * class is filled field by field through the Any? overload.
     */
    fun byte2MsgBody(cls: Class<*>?, msg: ByteArray?, index: Int): Any? {
        var res: Any? = null

        if (cls != null) {
            if (TAProtocolItem::class.java.isAssignableFrom(cls)) {
                try {
                    res = cls.newInstance()
                    val item = res as TAProtocolItem
                    item.byte2proto(msg, index)
                } catch (e: Exception) {
                    TAProtoUtils.javaErr(e)
                    TAProtoUtils.javaErr("cls : $cls")
                    TAProtoUtils.javaErr("msg : " + TByteUtil.hex2String(msg, index))
                }
            } else {
                res = cls.newInstance()
                // res has the static type Any?, so this call goes to the field-by-field overload
                // rather than back to this one.
                byte2MsgBody(res, msg, index)
            }
        }
        return res
    }

    /**
     * byte转换成对象（存到msg中）
     */
    @SuppressLint("DefaultLocale")
    fun byte2MsgBody(obj: Any?, msg: ByteArray?, index: Int) {

        // A null message or target leaves everything unchanged.
        if (msg == null || obj == null) {
            return
        }
        val classType: Class<*> = obj.javaClass
        val fields = TDeclaredFields.getDeclaredFieldsOrder(classType) ?: return

        var field: Field? = null
        // len is the read position relative to index and advances by each field's decoded size.
        var len = 0
        try {

            var i = 0
            while (i < fields.size) {
                field = fields[i]
                field!!.isAccessible = true
                // Parsing stops as soon as no bytes remain beyond the fixed tail. For example,
                // with size 10, index 4, len 5 and protoFixLen 1, the result is 0, and the
                // remaining fields keep their earlier values.
                if (msg.size - index - len - protoFixLen <= 0) {
                    break
                }
                val anno = field.getAnnotation(TProAnno::class.java)
                if (anno != null && !anno.isField) {
                    i++
                    continue
                }

                val fieldName = field.name
                val fieldType = field.type
                // Primitive fields are read without checking the remaining length. An out-of-range
                // read throws and is logged by the catch below.
                if (fieldType == Short::class.javaPrimitiveType) {
                    //修改属性值
                    field[obj] = byteUtil.getShort(msg, index + len)
                    len += 2
                } else if (fieldType == Byte::class.javaPrimitiveType) {
                    field[obj] = msg[index + len]
                    len += 1
                } else if (fieldType == Int::class.javaPrimitiveType) {
                    field[obj] = byteUtil.getInt(msg, index + len)
                    len += 4
                } else if (fieldType == ByteArray::class.java) {
                    //修改属性值
                    val data = getArrBodyByName(obj, field, msg, index + len)
                    if (data != null) {
                        field[obj] = data
                        len += data.size
                    }
                } else if (fieldType == ShortArray::class.java) {
                    val data = getArrBodyByName(obj, field, msg, index + len)
                    if (data != null) {
                        // An odd trailing byte is dropped from the shorts, but len still advances
                        // by the full length. Five bytes give two shorts and move len forward by
                        // 5.
                        val sRes = ShortArray(data.size / 2)
                        //修改属性值
                        for (j in sRes.indices) {
                            sRes[j] = byteUtil.getShort(data, j * 2)
                        }
                        field[obj] = sRes
                        len += data.size
                    }
                } else if (fieldType == IntArray::class.java) {
                    val data = getArrBodyByName(obj, field, msg, index + len)
                    if (data != null) {
                        // Bytes left over beyond a multiple of four are ignored in the same way as
                        // for shorts.
                        val iRes = IntArray(data.size / 4)
                        //修改属性值
                        for (j in iRes.indices) {
                            iRes[j] = byteUtil.getInt(data, j * 4)
                        }
                        field[obj] = iRes
                        len += data.size
                    }
                } else if (fieldType == String::class.java) {
                    //修改属性值
                    val data = getArrBodyByName(obj, field, msg, index + len)
                    if (data != null) {
                        val sRes = String(data, Charset.forName(charCode))
                        field[obj] = sRes
                        len += data.size
                    }
                } else if (TAProtocolItem::class.java.isAssignableFrom(fieldType)) {
                    // A nested item is skipped when no bytes remain for it after the fixed tail
                    // and the later fields. In that case the field keeps its current value and len
                    // does not move.
                    if (msg.size - len - index - protoFixLen - getLeftLen(obj, fieldName) <= 0) {
                        //剩余的字节数不足
                        i++
                        continue
                    }

                    val tmpAny = field[obj]
                    val objItem: TAProtocolItem
                    // An existing instance is parsed in place. Otherwise a new one is created,
                    // which needs a no-argument constructor.
                    if (tmpAny == null) {
                        objItem = fieldType.newInstance() as TAProtocolItem
                    } else {
                        objItem = tmpAny as TAProtocolItem
                    }
                    objItem.byte2proto(msg, index + len)
                    field[obj] = objItem
                    len += objItem.protoItemLen
                } else if (ArrayList::class.java.isAssignableFrom(fieldType)) {
                    // The list parser clears the list and refills it, then returns the number of
                    // bytes it consumed.
                    val tmpLen = setTProtoItemsData(
                        obj,
                        field,
                        msg,
                        index + len
                    ) //解析拷贝数据
                    len += tmpLen
                }
                i++
            }
        } catch (e: Exception) {
            // Errors are logged with the object, the field and a hex dump starting at the failing
            // position. The fields parsed before the error keep their new values.
            TAProtoUtils.javaErr(e)
            TAProtoUtils.javaErr("obj : $obj")
            TAProtoUtils.javaErr("field : " + field!!.name)
            TAProtoUtils.javaErr("msg : " + TByteUtil.hex2String(msg, index + len))
        }

    }

}
