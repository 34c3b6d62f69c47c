/*
 * Sets up and runs the driver's UDP link to a server. initUdp registers the manager for HTTP
 * results and asks on a worker thread for the UDP address. The reply reaches recvData, and a
 * success replaces the client thread, starts the resend and handler helpers, sends a sign-in
 * message with the stored token and restarts the heartbeat. send wraps each message with a fresh
 * serial and passes its bytes to sendData, which writes them through the client's socket. destory
 * tears all of this down.
 */
package com.calsavan.driver.logic.udp

import com.calsavan.baselibs.proto.utils.TByteUtil
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.logic.TDataRecvManager
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TIRecvData
import com.calsavan.driver.model.http.client.TGetUdpInfo
import com.calsavan.driver.model.http.server.TGetUdpInfoRes
import com.calsavan.driver.model.udp.client.T2B01DriverSign
import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import com.calsavan.driver.model.udp.gen.TIResendMessage
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TPopCenterMessageUtil

import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress

class TUdpManager : TIRecvData {

    /**
     * ins is created eagerly, so getInstance normally returns it at once; the null branch only
     * builds a new one if the field is null.
     */
    companion object {
        private var ins: TUdpManager? = TUdpManager()
        /**
         * JvmName gives the property's Java getter another name, because getInstance() already has
         * the same JVM signature.
         */
        @get:JvmName("instanceVal") val instance get() = getInstance()
        fun getInstance(): TUdpManager {
            if (ins == null) {
                ins = TUdpManager()
            }
            return ins!!
        }
    }

    var udpClient: TUdpClientThread? = null

    /**
     * Set to CONNING when a client starts and back to DIS_CONN by stopUdp; destory does nothing
     * while it reads DIS_CONN.
     */
    var connState = TEnums.TCONN_STATE.DIS_CONN
    var isLogined: Boolean = false


    var heartBeatThread: TSendHertThread? = null

    /**
     * A failed request is retried only when it was the UDP address request, after 3 s on a new
     * thread; other errors are ignored here.
     */
    fun handelData(obj: Any) {
        if (obj is TGetUdpInfoRes) {
            startUdp(obj)
        } else if (obj is THttpReqError) {
            if (obj.model != null) {
                if (obj.model is TGetUdpInfo) {
                    TTools.javaErr("---重新请求http地址-----")
                    Thread {
                        Thread.sleep(3000)
                        getUdpAddrByHttp()
                    }.start()
                }
            }
        }
    }

    override fun recvData(obj: Any) {
        if (obj is TGetUdpInfoRes || obj is THttpReqError) {
            // The UDP address response and a failed request are handled on a new thread, because
            // handelData may block while it restarts the client.
            Thread { handelData(obj) }.start()
        }
    }

    /**
     * A reply with success false only shows its msg and leaves any running client untouched.
     * Otherwise the old client is stopped before the new one is stored, so the sign-in send below
     * goes through the new client's ip and port.
     */
    private fun startUdp(obj: TGetUdpInfoRes) {
        if (!obj.success) {
            ToastUtils.getInstance().showToast(obj.msg)
            return
        }
        stopUdp()
        TTools.javaDeb("--------启动UDP---------")
        udpClient = TUdpClientThread()
        udpClient!!.ip = obj.udpip
        udpClient!!.port = obj.udpport
        udpClient!!.handelUdp = THandlerUdp.getInstance()
        udpClient!!.start()
        connState = TEnums.TCONN_STATE.CONNING

        TResendMessage.getInstance().startThread()

        THandlerUdp.getInstance().init()

        getInstance().send(T2B01DriverSign().also { it.session = TGlobalData.token })

        stopHeadBeat()
        heartBeatThread = TSendHertThread()
        heartBeatThread!!.start()
    }

    private fun stopUdp() {
        TTools.javaDeb("--------关闭UDP----------")

        udpClient?.run {
            running = false
            // Waits at most 100 ms, so the old thread may still be running when the field is
            // cleared. Closing its socket ends the receive it waits in, so it then leaves its loop.
            join(100)
            closeSocket()
        }
        udpClient = null

        connState = TEnums.TCONN_STATE.DIS_CONN
        // From here on, HTTP results no longer reach recvData until initUdp registers the manager
        // again.
        TDataRecvManager.getInstance().removeRecver(this)
    }


    fun initUdp() {
        TTools.javaDeb("--------初始化UDP----------")
        TDataRecvManager.getInstance().addRecver(this)

        Thread { getUdpAddrByHttp() }.start()
    }

    /**
     * The answer comes later through recvData, not from this call; res only says whether the
     * request could be handed to THttpUtils.
     */
    fun getUdpAddrByHttp() {
        TTools.javaDeb("----通过HTTP获取UDP地址--------")
        val client = TGetUdpInfo()
        client.mobilenumber = TGlobalData.sim
        val res = THttpUtils.getInstance().sendData(client)
        // retry every 3 s until the request could be sent
        if (!res) {
            Thread.sleep(3000)
            getUdpAddrByHttp()
        }
    }

    /**
     * send and sendData lock the same manager, so writes from different threads do not interleave;
     * send on a worker thread enters this lock again.
     */
    @Synchronized
    fun sendData(data: ByteArray?, datalen: Int) {
        if (data == null) {
            TTools.javaErr()
        }

        sendDataByUdp(data, datalen)
    }

    /**
     * With no socket yet, the packet is not sent and createSocket is called instead. A failed send
     * also calls createSocket and logs the IOException rather than throwing it.
     */
    private fun sendDataByUdp(data: ByteArray?, datalen: Int) {
        try {
            if (udpClient == null || data == null) {
                TTools.javaErr()
            }
            val hostName = InetAddress.getByName(udpClient!!.ip)
            val sendPacket = DatagramPacket(data, datalen, hostName, udpClient!!.port)
            if (udpClient!!.socket != null) {
                TTools.javaDeb("The TaxiUDP send lo : " + udpClient!!.socket!!.localPort + "," + udpClient!!.ip + ":" + udpClient!!.port + "  " + TByteUtil.hex2String(data))
                udpClient!!.socket!!.send(sendPacket)
            } else {
                udpClient!!.createSocket()
            }
        } catch (e: IOException) {
            udpClient!!.createSocket()
            TTools.javaErr(e)
        }
    }

    /**
     * Each call gets a new serial from genMsgUnicode, so two sends of the same item carry
     * different serials.
     */
    @Synchronized
    fun send(item: TACon2ServerProtoItem?) {
        if (item == null) return
        try {
            val messageItem: TCon2ServerProtol = TCon2ServerProtol()
            messageItem.msgBody = item
            messageItem.msgSerial = TCon2ServerProtol.genMsgUnicode()
            val data = messageItem.proto2byte()
            if (data == null) {
                TTools.javaErr("无法发送数据")
                return
            }
            TTools.javaDeb("send : " + Thread.currentThread().id + " " + messageItem)

            val len = data.size

            // A send from the thread stored as uiThread is handed to a new thread so the socket
            // write does not run on it; that write may finish after this method returns.
            if (Thread.currentThread() == TSysGlobalData.uiThread) {
                Thread { sendData(data, len) }.start()
            } else {
                sendData(data, len)
            }
            // Resendable items are stamped with the current time and the whole wrapper, serial
            // included, is registered with TResendMessage, whether or not the write succeeded.
            if (item is TIResendMessage) {
                val resendMsg = item.resendMsg
                resendMsg!!.lastTime = System.currentTimeMillis()
                TResendMessage.getInstance().addResender(messageItem)
            }

        } catch (e: java.lang.Exception) {
            TTools.javaErr(e)
        }
    }


    fun stopHeadBeat() {
        if (heartBeatThread != null) {
            heartBeatThread?.onTDestory()
        }
        heartBeatThread = null
    }


    /**
     * Acts only while connState is not DIS_CONN, so a second call does nothing. The helpers are
     * shut down before stopUdp closes the client.
     */
    fun destory() {
        if (TEnums.TCONN_STATE.DIS_CONN != connState) {
            stopHeadBeat()
            TPopCenterMessageUtil.getInstance().destory()
            THandlerUdp.getInstance().destory()
            TResendMessage.getInstance().destory()
            stopUdp()
        }
    }

}
