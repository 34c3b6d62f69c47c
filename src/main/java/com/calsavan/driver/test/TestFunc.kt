/*
 * Manual test helpers that are called directly from the companion and print or log their results.
 * They exercise the protocol codec, native code, UDP, TTS, HTTP and the database. testModel
 * serializes a T2B01DriverSign through genModel and reads it back through parseModel. testDB
 * inserts rows, rewrites one and selects again to show the change.
 */
package com.calsavan.driver.test

import com.calsavan.baselibs.proto.utils.TByteUtil
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.db.TDBNoticeMsg
import com.calsavan.driver.model.http.client.TCheckUpdate
import com.calsavan.driver.model.udp.client.T0002HeartBeat
import com.calsavan.driver.model.udp.client.T2B01DriverSign
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.util.TDatabaseTools
import com.calsavan.driver.util.TNDKTools
import com.calsavan.driver.util.TTSController

class TestFunc {
    companion object {
        private fun genModel(item: TACon2ServerProtoItem): ByteArray {
            val proto = TCon2ServerProtol()
            proto.msgBody = item
            // The nullable result of proto2byte is forced with !!, so a failed serialization
            // throws here instead of returning.
            val bytes = proto.proto2byte()!!
            println("item\t: $item")
            println("proto\t: $proto")
            println("bytes\t: ${TByteUtil.hex2String(bytes)}")
            return bytes
        }

        private fun parseModel(bytes: ByteArray) {
            val proto = TCon2ServerProtol()
            // Parsing starts at offset 0, which matches the whole buffer that genModel returns.
            proto.byte2proto(bytes, 0)
            println("bak\t\t: $proto")
            print("old\t\t: ${proto.msgBody}")
        }

        fun testModel() {
            val item = T2B01DriverSign()
            item.session = "201706191037512750901802"
            val bytes = genModel(item)
            parseModel(bytes)

        }

        fun testGson() {

        }

        fun testNdk() {
            val validcode = TNDKTools().validcode("aaa")
            TTools.javaDeb("valicode : $validcode")
        }

        fun testUdp() {
            // The manager is initialized before the heartbeat and sign-in messages are sent
            // through it.
            TUdpManager.getInstance().initUdp()
            val heart = T0002HeartBeat()
            TUdpManager.getInstance().send(heart)

            val request = T2B01DriverSign()
            request.session = "201706191037512750901802"
            TUdpManager.getInstance().send(request)
        }

        fun testTts() {
            TTSController.getInstance().playText("Panda will fly in sky!吃饭")
        }

        fun testHttp() {
            val checkUpdate = TCheckUpdate()
            THttpUtils.getInstance().sendData(THttpUtils.QUERY_RSITE_HTTP, checkUpdate)
        }

        fun testDB() {
            val lis = arrayListOf<TDBNoticeMsg>()
            // The range 0..5 is inclusive, so six messages are inserted.
            for (idx in 0..5) {
                val msg = TDBNoticeMsg()
                msg.phone = "phone : $idx"
                msg.txt = "txt$idx"
                TTools.javaDeb("2  add : $msg")
                TDatabaseTools.getInstance().insData(msg)
            }

            var ntc = TDatabaseTools.getInstance().selData(TDBNoticeMsg::class.java)!!
            TTools.javaDeb("msgs : $ntc")

            // 测试更新数据
            var tName = TDatabaseTools.getInstance().getTableName(TDBNoticeMsg::class.java)
            var sql = "select * from $tName  where id = 2";
            // The hard cast throws if getSingle returns null or another type, for example when no
            // row has id 2.
            var msg2Upd = TDatabaseTools.getInstance().getSingle(sql, TDBNoticeMsg::class.java) as TDBNoticeMsg;
            TTools.javaDeb("msg2Upd : $msg2Upd")
            msg2Upd.txt = "panda";
            // The loaded row keeps its id, so this call writes the changed txt back to that row.
            // The select that follows shows the result.
            TDatabaseTools.getInstance().updOrIns(msg2Upd)

            ntc = TDatabaseTools.getInstance().selData(TDBNoticeMsg::class.java)!!
            TTools.javaDeb("after upd msgs : $ntc")


        }


    }

}
