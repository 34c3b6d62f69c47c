/*
 * Notice-message row implementing TIDB, with id marked as primary key through TDBAnno.
 * T_MSG_FALG_TYPE holds the type codes, here only WARNING = 0, each described through TEnumAnno.
 */
package com.calsavan.driver.model.db

import com.calsavan.baselibs.anno.TDBAnno
import com.calsavan.baselibs.interfaces.TIDB
import com.calsavan.baselibs.proto.anno.TEnumAnno

class TDBNoticeMsg : TIDB{


    //客户端内部id
    @TDBAnno(isPK = true )
    var id:Int = 0
    //首页公告消息类型码
    var tag:Byte = 0

    //公告消息体
    var txt:String = ""

    //发布人电话
    var phone:String = ""

    //发布时间
    var time:String = ""

    //备用字段
    var bak:String = ""

    object T_MSG_FALG_TYPE {
        //公告消息类型编码 ： 【紧急】
        @TEnumAnno(desc = "紧急")
        val WARNING:Int = 0
    }

    /**
     * The trailing newline puts each printed row on its own line.
     */
    override fun toString(): String {
        return "TDBNoticeMsg [id=" + id + ", tag=" + tag + ", txt=" + txt + ", phone=" + phone + ", time=" + time + ", bak=" + bak + "]\n"
    }

}
