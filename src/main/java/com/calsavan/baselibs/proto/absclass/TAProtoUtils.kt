/*
 * Builds two-way lookup tables between message ids and message classes, kept separately for
 * received and sent messages, by reflecting over the recv and send classes of a protocol enum.
 * init takes the configuration and optionally loads field-order data into TDeclaredFields. It then
 * clears and refills the four maps. getMsgInfoById and getMsgIdByClass return results only after
 * init has filled the maps. Reflection errors are printed through javaErr rather than thrown.
 */
package com.calsavan.baselibs.proto.absclass

import android.annotation.SuppressLint
import com.calsavan.baselibs.proto.anno.TEnumAnno
import com.calsavan.baselibs.proto.interfaces.TIProtocolEnum
import com.calsavan.baselibs.proto.utils.TDeclaredFields
import java.io.InputStream
import java.lang.reflect.Field
import kotlin.reflect.KClass

@SuppressLint("UseSparseArrays")
abstract class TAProtoUtils {

    /**
     * 是否是定义的类
     */
    protected fun isDefClass(field: Field): Boolean {
        // Matches on the text of Field.toString(), which begins with the field's modifiers; all
        // three words must appear.
        var res = false
        val name = field.toString()
        if (name.contains("public") && name.contains("final") && name.contains("static")) {
            res = true
        }
        return res
    }

    /**
     * 存储映射关系的map
     */
    protected var mapMsgId2ClassSend: HashMap<Any, KClass<out Any>> = HashMap()
    /**
     * Received and sent tables are kept apart, so one id can map to different classes per
     * direction; each id-to-class map is filled together with its class-to-id mirror.
     */
    protected var mapMsgId2ClassRecv: HashMap<Any, KClass<out Any>> = HashMap()
    protected var mapClass2MsgIdRecv: HashMap<KClass<out Any>, Any> = HashMap()
    protected var mapClass2MsgIdSend: HashMap<KClass<out Any>, Any> = HashMap()

    /**
     * 初始化消息id和类的对应关系
     */
    @Throws(IllegalArgumentException::class, IllegalAccessException::class, InstantiationException::class)
    private fun initMapClsId(c: Class<*>, isRecv: Boolean) {
        val clsFields = TDeclaredFields.getDeclaredFieldsOrder(c)

        // c needs a no-argument constructor; the instance is the receiver passed to field.get for
        // each annotated field.
        val enumIns = c.newInstance()
        if (clsFields != null) {
            for (i in clsFields.indices) {
                val field = clsFields[i]
                field.isAccessible = true

                val anno = field.getAnnotation(TEnumAnno::class.java)
                if (anno != null) {
                    val cls  = anno.cls
                    // Fields whose TEnumAnno keeps the default cls of Any are skipped. A repeated
                    // id or class overwrites the earlier entry, so the last one in field order
                    // wins.
                    if (cls != Any::class) {
                        val msgId = field.get(enumIns)
                        if (isRecv) {
                            mapMsgId2ClassRecv.put(msgId, cls)
                            mapClass2MsgIdRecv.put(cls, msgId)
                        } else {
                            mapClass2MsgIdSend.put(cls, msgId)
                            mapMsgId2ClassSend.put(msgId, cls)
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化类和id的对应关系的hashMap
     */
    @Throws(InstantiationException::class, IllegalAccessException::class)
    protected fun initMapInfoById(clsProtoEnum: Class<out TIProtocolEnum>) {
        // Clearing first makes a repeated init replace earlier mappings rather than merge with
        // them.
        mapMsgId2ClassRecv.clear()
        mapMsgId2ClassSend.clear()
        mapClass2MsgIdRecv.clear()
        mapClass2MsgIdSend.clear()

        val enumIns = clsProtoEnum.newInstance()
        val clsRecv = enumIns.recvCls
        val clsSend = enumIns.sendCls

        initMapClsId(clsRecv, true)
        initMapClsId(clsSend, false)
    }

    /**
     * 获取协议的配置信息接口
     */
    interface IInitProtoInfo {

        /**
         * 获取协议配置类
         * @return
         */
        val protoEnumType: Class<out TIProtocolEnum>

        /**
         * 获取顺序文件的流
         * @return
         */
        val orderFileStream: InputStream?

        /**
         * 设置init类的字段
         */
        fun setInitObj(): Any?
    }

    @Synchronized
    fun init(info: IInitProtoInfo) {
        // A non-null order stream marks an Android run, and its field order is loaded before any
        // reflection, because initMapClsId lists fields through TDeclaredFields.
        TDeclaredFields.isAndroid = info.orderFileStream != null
        if (TDeclaredFields.isAndroid) {
            TDeclaredFields.initMaps(info.orderFileStream)
        }
        val protoEnumType = info.protoEnumType
        try {
            // Only instantiation and access errors are caught and printed; the maps may then be
            // left partly filled.
            initMapInfoById(protoEnumType)
        } catch (e: InstantiationException) {
            javaErr(e)
        } catch (e: IllegalAccessException) {
            javaErr(e)
        }

    }

    fun getMsgInfoById(msgId: Any) : KClass<out Any>? {
        var cls : KClass<out Any>? = null
        try {
            // Received ids are checked first, so an id present in both tables returns its received
            // class.
            cls = mapMsgId2ClassRecv[msgId]
            if (cls == null) {
                cls = mapMsgId2ClassSend[msgId]
            }
        } catch (e: Exception) {
            javaErr(e)
        }
        return cls
    }

    fun getMsgIdByClass(cls: KClass<out Any>): Any? {
        var res: Any? = null
        try {
            // Here the send table is checked first, so a class in both tables returns its send id.
            res = mapClass2MsgIdSend[cls]
            if (res == null) {
                res = mapClass2MsgIdRecv[cls]
            }
        } catch (e: Exception) {
            javaErr(e)
        }

        return res
    }

    companion object {
        @Synchronized
        fun javaErr (obj: Any) {
            // Only Exception instances are printed; any other object, including Error subclasses,
            // is ignored.
            if (Exception::class.java.isAssignableFrom(obj.javaClass)) {
                (obj as Exception).printStackTrace()
            }
        }
    }
}
