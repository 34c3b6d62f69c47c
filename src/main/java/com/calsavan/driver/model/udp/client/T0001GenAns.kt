/*
 * Holds a general answer's fields: the serial number and message ID being answered, both as
 * shorts, plus a one-byte result.
 */
package com.calsavan.driver.model.udp.client

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem

class T0001GenAns : TACon2ServerProtoItem(){
    //应答消息流水号 word
    var serialNum:Short=0
    //应答消息ID  word
    var ansId:Short=0
    //结果 byte
    var result:Byte=0

    override fun toString(): String {
        return "T0001GenAns(serialNum=$serialNum, ansId=$ansId, result=$result)"
    }

}
