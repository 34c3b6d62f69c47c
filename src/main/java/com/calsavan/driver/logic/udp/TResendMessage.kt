/*
 * Keeps outgoing server messages that need an acknowledgement and resends them until they are
 * answered or their retry budget runs out. Messages enter through addResender. startThread
 * launches a loop that calls handlerResenders every 2 s, resending entries whose timeSpan has
 * passed and, once sendCount reaches totalCount, calling the item's doSelf and dropping the entry.
 * recvMsg receives each incoming packet and removes entries whose disposeReceive accepts it. The
 * shared list is walked and changed only inside lockObj.
 */
package com.calsavan.driver.logic.udp

import com.calsavan.baselibs.proto.absclass.TAProtocolItem
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.model.udp.gen.TAResendMessageItem
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.model.udp.gen.TIResendMessage
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import java.util.Vector

/**
 * 重发
 */

class TResendMessage {
    /**
     * 重发者
     */
    val resenders = Vector<TCon2ServerProtol?>()
    var isRunning = true
    /**
     * 资源锁对象
     */
    var lockObj = Any()
    var resendThread: Thread? = null

    companion object {
        private var ins: TResendMessage? = null

        @JvmName("getInstanceFun") fun getInstance() = instance
        /**
         * Lazily creates the single shared instance with a double check inside a class lock, so
         * concurrent first calls still get one object.
         */
        val instance: TResendMessage
            get() {
                if (ins == null) {
                    synchronized(TResendMessage::class.java) {
                        if (ins == null) {
                            ins = TResendMessage()
                        }
                    }
                }
                return ins!!
            }

        /**
         * Builds a new item on every read, so each message carries its own sendCount and lastTime.
         */
        val generResender: TAResendMessageItem
            get() = TGenerResendMsgImpl()

        class TGenerResendMsgImpl : TAResendMessageItem() {

            init {
                sendCount = 0
                // With these values a message is resent at most three times, each more than 3000
                // ms after the last, before doSelf runs.
                timeSpan = 3000L
                totalCount = 3
            }

            // Runs when the retries are used up: the UDP link is initialised again instead of
            // resending further.
            override fun doSelf(obj: Any?): Any? {
                TTools.javaErr("------udp超时重连---------")
                TUdpManager.instance.initUdp()
                return null
            }

            // Accepts only a general reply whose serialNum and ansId equal the serial and id of
            // the message that owns pre2Resend; any other reply leaves the entry pending.
            override fun disposeReceive(pre2Resend: TAProtocolItem, recvItem: TAProtocolItem): Boolean {
                if (recvItem !is T8001ServerGenRes) {
                    return false
                }

                val parent = pre2Resend.parent as TCon2ServerProtol
                val msgSerial = parent.msgSerial
                val msgId = parent.msgId
                val recvMsgSerial = recvItem.serialNum
                val recvMsgId = recvItem.ansId

                if (msgSerial == recvMsgSerial && msgId == recvMsgId) {
                    return true
                }
                return false
            }
        }
    }

    @Synchronized fun addResender(con2Server: TCon2ServerProtol?) {
        if (con2Server != null) {
            synchronized (lockObj) {
                resenders.add(con2Server)
            }
        }
    }

    fun destory() {
        TTools.javaErr("----关闭重发线程-----")
        isRunning = false
        if (resendThread != null) {
            // join waits at most 100 ms, while the loop may be sleeping for up to 2 s; the old
            // thread then exits at its next flag check.
            resendThread!!.join(100)
        }
        resendThread = null
        resenders.clear()
    }

    fun startThread() {
        // Stops any earlier loop first so only the new thread is tracked, then restores the flag
        // that destory cleared.
        destory();

        isRunning = true
        TTools.javaErr("----开始重发线程-----")
        resenders.clear()

        resendThread = Thread(Runnable {
            while (isRunning) {
                try {
                    handlerResenders()
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    TTools.javaErr(e)
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
        })
        resendThread!!.start()
    }

    /**
     * 重发 流程
     */
    private fun handlerResenders() {

        synchronized (lockObj) {
            val iterator = resenders.iterator()
            while (iterator.hasNext()) {
                val lCon2Server = iterator.next()

                if (lCon2Server == null) {
                    iterator.remove()
                    continue
                }

                val taProtocolItem = lCon2Server.msgBody
                if (taProtocolItem == null || taProtocolItem !is TIResendMessage) {
                    iterator.remove()
                    continue
                }

                val taResendMsg = taProtocolItem.resendMsg
                if (taResendMsg != null) {
                    val timeInterval = System.currentTimeMillis() - taResendMsg.lastTime
                    // The retry limit is tested before the time check. Example with the default
                    // item: at sendCount 0, 1 and 2, a resend happens once more than 3000 ms have
                    // passed, which with scans 2 s apart is about every 4 s. When sendCount
                    // reaches 3, the next scan calls doSelf and removes the entry.
                    if (taResendMsg.sendCount >= taResendMsg.totalCount) {
                        taResendMsg.doSelf(this)
                        iterator.remove()
                    } else if (timeInterval > taResendMsg.timeSpan) {
                        resendMessage(lCon2Server)
                        taResendMsg.lastTime = System.currentTimeMillis()
                        taResendMsg.sendCount++
                    }
                }

            }
        }
    }

    /**
     * 重发
     * @param con2server
     */
    private fun resendMessage(con2server: TCon2ServerProtol?) {
        if (con2server != null) {
            val data = con2server.proto2byte()
            if (data != null) {
                TTools.javaErr("重发 ： " + con2server)
                TUdpManager.instance.sendData(data, data.size)
            }
        }
    }

    fun recvMsg(con2server: TCon2ServerProtol?) {
        if (con2server == null) {
            return
        }
        synchronized (lockObj) {
            var i = 0
            // Removing by index keeps i on the next element: after a null or non-resendable entry
            // is removed, the loop continues without advancing, and after a match i-- cancels the
            // following i++.
            while (i < resenders.size) {
                val lCon2Server = resenders[i]
                if (lCon2Server == null) {
                    resenders.remove(lCon2Server)
                    continue
                }
                val taProtocolItem = lCon2Server.msgBody

                if (taProtocolItem == null || taProtocolItem !is TIResendMessage) {
                    resenders.remove(lCon2Server)
                    continue
                }
                val resendMsg = taProtocolItem.resendMsg
                if (resendMsg!!.disposeReceive(taProtocolItem, con2server.msgBody!!)) {
                    resenders.remove(lCon2Server)
                    i--
                }
                i++
            }
        }
    }


}
