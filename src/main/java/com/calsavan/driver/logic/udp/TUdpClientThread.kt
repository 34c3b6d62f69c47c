/*
 * Receives UDP datagrams from the server on its own thread and routes them. The constructor opens
 * a DatagramSocket; run then loops while running, reading up to 1024 bytes and parsing each packet
 * of at least 2 bytes into a TCon2ServerProtol. Each parsed packet goes first to
 * TResendMessage.recvMsg, which clears acknowledged pending messages, and then to THandlerUdp.
 * Every pass ends with a 50 ms wait, and a failed receive adds another.
 */
package com.calsavan.driver.logic.udp

import com.calsavan.baselibs.proto.utils.TByteUtil
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.model.udp.gen.TCon2ServerProtol
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.SocketException
import java.util.Arrays

class TUdpClientThread : Thread() {
    var socket: DatagramSocket? = null
    var handelUdp: THandlerUdp = THandlerUdp.instance
    var running = true
    var ip = "192.168.2.78"
    var port = 5912

    init {
        startThread()
    }

    private fun startThread() {
        createSocket()
    }

    /**
     * Reports failure instead of throwing; closing the socket through closeSocket or createSocket
     * makes a blocked receive fail this way, and the loop keeps running.
     */
    protected fun recv(p: DatagramPacket): Boolean {
        var succ = false
        try {
            socket?.receive(p)
            succ = true
        } catch (e: IOException) {
            succ = false
        }

        return succ
    }

    /**
     * 处理 服务器发来的 udp 数据
     * @param udpData
     */
    private fun disposeRcvUdpData(udpData: TCon2ServerProtol) {

        //---------------检测是否需要 重发---------------
        TResendMessage.instance.recvMsg(udpData)
        //---------------处理 服务器发来的 udp 数据---------------
        handelUdp.handlerData(udpData)

    }

    override fun run() {
        while (running) {
            val buf = ByteArray(1024)
            val recvPack = DatagramPacket(buf, 1024)
            if (recv(recvPack)) {
                if (recvPack.length >= 2) {
                    try {
                        // The buffer is always 1024 bytes, so only the received length is copied
                        // for parsing.
                        val bArr = Arrays.copyOf(recvPack.data, recvPack.length)
                        TTools.javaDeb("recv udp : " + recvPack.socketAddress + ":" + TByteUtil.hex2String(bArr))

                        val recvData = TCon2ServerProtol()
                        recvData.byte2proto(bArr, 0)

                        disposeRcvUdpData(recvData)
                    } catch (e: Exception) {
                        TTools.javaErr(e)
                    }
                }

            } else {
                waitThread(50)
            }
            waitThread(50)
        }
    }

    private fun waitThread(times: Long) {
        try {
            Thread.sleep(times)
        } catch (e: InterruptedException) {
            TTools.javaErr(e)
        }

    }

    fun closeSocket() {
        if (socket != null) {
            socket!!.close()
        }

        socket = null
    }

    fun createSocket() {
        try {
            if (socket != null) {
                socket!!.close()
            }

            socket = null
            // The no-argument constructor binds to any free local port.
            socket = DatagramSocket()
            TTools.javaDeb("create new socket")
        } catch (e: SocketException) {
            TTools.javaErr(e)
        }

    }

}
