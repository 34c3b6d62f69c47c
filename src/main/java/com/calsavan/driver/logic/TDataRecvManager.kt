/*
 * Passes data from any thread to a list of TIRecvData receivers through a Handler, so the
 * receivers are called on that Handler's looper thread. noticeView() packs the data into a Message
 * bundle, the handler unpacks it, and noticeRecvers() hands it to each receiver in order.
 * Receivers may add or remove receivers from inside recvData, because the synchronized methods are
 * reentrant on the same thread. In that case add and remove rebuild the loop's iterator around the
 * receiver being notified, so the loop goes on with the receivers after it.
 */
package com.calsavan.driver.logic

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.logic.model.TIRecvData
import java.io.Serializable

/**
 * 数据向用户传递管理
 */
class TDataRecvManager private constructor() {
    /**
     * A Vector iterator fails on its next step after the list is changed directly, so add and
     * remove rebuild the iterator while a notification is running.
     */
    private val recvers = java.util.Vector<TIRecvData>()
    /**
     * The notification loop reads this field on every step, so add and remove can swap it for a
     * new iterator mid-loop.
     */
    private var iterator: MutableIterator<TIRecvData>? = null
    /**
     * currIt and currRecver are non-null only while noticeRecvers is looping; add/remove use them to
     * detect a notification in progress.
     */
    private var currIt: MutableIterator<TIRecvData>? = null
    private var currRecver: TIRecvData? = null
    private val RECV_DATA = "RECV_DATA"
    @Synchronized
    fun addRecver(recv: TIRecvData?) {
        try {
            if (recv != null) {
                if (!recvers.contains(recv)) {
                    recvers.add(recv)
                }
                // The loop in noticeRecvers reads this field on every step, so swapping in a fresh
                // iterator positioned after currRecver keeps the notification going.
                if (currIt != null) {
                    // 通知进行中时，重建遍历器并定位到当前接收者之后，使通知继续进行
                    iterator = recvers.iterator()
                    // For example, with receivers [A, B, C] and B being notified, adding D gives
                    // [A, B, C, D]; the new iterator stops after B, so the loop goes on with C and
                    // then D.
                    var s: TIRecvData? = null
                    while (iterator!!.hasNext()) {
                        s = iterator!!.next()
                        if (s === currRecver) {
                            break
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            TTools.javaErr(e)
        }
    }

    @Synchronized
    fun removeRecver(recv: TIRecvData?) {
        try {
            if (recv != null) {
                // Removing the receiver being notified goes through the live iterator, which a
                // Vector iterator allows, so the loop simply moves on to the next receiver.
                if (recv === currRecver && currIt != null) {
                    currIt!!.remove()
                } else {
                    while (recvers.contains(recv)) {
                        recvers.remove(recv)
                    }
                    // 通知进行中时，如 addRecver 一样重建遍历器并定位到当前接收者之后
                    if (currIt != null) {
                        // If currRecver is no longer in the list, the new iterator runs to its end
                        // and the loop stops.
                        iterator = recvers.iterator()
                        while (iterator!!.hasNext()) {
                            if (iterator!!.next() === currRecver) {
                                currIt = iterator
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            TTools.javaErr(e)
        }
    }

    @Synchronized
    private fun noticeRecvers(obj: Any) {
        try {
            iterator = recvers.iterator()
            while (iterator!!.hasNext()) {
                currRecver = iterator!!.next()
                currIt = iterator
                //把udp事件交给gui显示
                try {
                    currRecver!!.recvData(obj)
                } catch (e: java.lang.Exception) {
                    // one receiver's failure does not keep the data from the others
                    TTools.javaErr(e)
                }
            }
        } catch (e: java.lang.Exception) {
            TTools.javaErr(e)
        } finally {
            // Once these are cleared, add and remove change the list without touching any
            // iterator.
            currIt = null
            currRecver = null
        }
    }
    /// <summary>
    /// 通过主线程通知界面
    /// </summary>
    fun noticeView(data: Any?) {
        try {
            if (data != null) {
                // Data that is neither Serializable nor Parcelable is logged, but the message is
                // still sent with an empty bundle; the handler then reads null, its !! throws and
                // the error is logged, so no receiver is called.
                val msg = Message()
                val b = Bundle()
                if (data is Serializable) {
                    b.putSerializable(RECV_DATA, data)
                } else if (data is Parcelable) {
                    b.putParcelable(RECV_DATA, data)
                } else {
                    TTools.javaErr("data can't send $data")
                }
                msg.data = b
                handler.sendMessage(msg)
            }
        } catch (e: java.lang.Exception) {
            TTools.javaErr(e)
        }
    }

    /// <summary>
    /// 在主线程中回调界面
    /// </summary>
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        // This overrides dispatchMessage rather than handleMessage, so every message sent to this
        // handler is read as a RECV_DATA bundle.
        override fun dispatchMessage(msg: Message) {
            try {
                val b = msg.data
                val udpRecv = b[RECV_DATA]
                TDataRecvManager.instance.noticeRecvers(udpRecv!!)
            } catch (e: java.lang.Exception) {
                TTools.javaErr(e)
            }
        }
    }

    companion object {
        /**
         * The instance is created when the class first loads, so the no-argument Handler binds to
         * the looper of the thread that first touches it.
         */
        private var ins: TDataRecvManager? = TDataRecvManager()

        /**
         * JvmName avoids a clash with the getInstance() getter that Java sees for instance; Kotlin
         * callers may use either one.
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TDataRecvManager
            get() {
                if (ins == null) {
                    ins = TDataRecvManager()
                }
                return ins!!
            }
    }
}
