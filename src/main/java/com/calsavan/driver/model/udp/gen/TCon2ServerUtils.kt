/*
 * Provides the check byte and the 0x7e framing with byte escaping used by TCon2ServerProtol, as
 * stateless companion functions.
 */
package com.calsavan.driver.model.udp.gen

import com.calsavan.baselibs.proto.absclass.TAProtoUtils
import java.nio.ByteBuffer

class TCon2ServerUtils : TAProtoUtils(){

    companion object {

        /**
         * XORs bytes[0] through bytes[length-1], so length must be at least 1; for example
         * 0x01,0x03 with length 2 gives 0x02.
         */
        fun xorCheck(bytes:ByteArray, length:Int):Byte{
            var tmp = bytes[0]

            for (ind in 1 until length){
                tmp = (bytes[ind].toInt() xor tmp.toInt()).toByte()
            }

            return tmp
        }

        /**
         * Wraps data in 0x7e flags and turns 0x7d into 7d 01 and 0x7e into 7d 02, so [30 7e]
         * becomes 7e 30 7d 02 7e; the buffer is sized for every byte being escaped.
         */
        fun escapeJT808Bytes(data:ByteArray):ByteArray{

            val bf = ByteBuffer.allocate(data.size * 2 + 2)
            bf.put(0x7e.toByte())
            for ( i in 0 until data.size){

                if(data[i] == 0x7d.toByte()){
                    bf.put(0x7d.toByte())
                    bf.put(0x01.toByte())
                }else if(data[i] == 0x7e.toByte()){
                    bf.put(0x7d.toByte())
                    bf.put(0x02.toByte())
                }else{
                    bf.put(data[i])
                }

            }

            bf.put(0x7e.toByte())

            val ret = ByteArray(bf.position())
            System.arraycopy(bf.array(), 0, ret, 0, ret.size)
            return ret

        }

        fun unescapeJT808Bytes(data:ByteArray):ByteArray{
            val bf = ByteBuffer.allocate(data.size)

            var i:Int = 1
            while (i < data.size - 1){
                // The last byte before the closing flag is copied as is, since i+1 would point at
                // the flag; an input under 3 bytes gives an empty array.
                if(i == data.size - 2){
                    bf.put(data[i])
                    break
                }
                if(data[i] == 0x7d.toByte() && data[i + 1] == 0x01.toByte()){
                    bf.put(0x7d.toByte())
                    i++
                }else if(data[i] == 0x7d.toByte() && data[i + 1] == 0x02.toByte()){
                    bf.put(0x7e.toByte())
                    i++
                }else{
                    bf.put(data[i])
                }
                i++
            }
            val b = ByteArray(bf.position())
            System.arraycopy(bf.array(), 0, b, 0, b.size)
            return b
        }

    }


}
