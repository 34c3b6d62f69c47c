/*
 * Computes MD5 digests of files and strings and renders them as hex text. getMd5ByFile memory-maps
 * the whole file and returns lowercase hex, while encrypt and getMd5 go through bytes2Hexs, which
 * gives uppercase hex. getMd5 writes the middle 16 hex characters into a caller's buffer instead
 * of returning them. Failures are logged and leave an empty string, null or an untouched buffer
 * rather than throwing. The shared instance is created lazily without locking.
 */
package com.calsavan.driver.util

import android.annotation.SuppressLint

import com.calsavan.baselibs.tools.TTools

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class TMD5Util{
    companion object {
        private var ins : TMD5Util? = null
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TMD5Util
            get(){
                // Unlocked check: two threads arriving together may each build an instance, but
                // the class holds no state, so callers see the same behaviour.
                if (ins == null){
                    ins = TMD5Util()
                }
                return ins!!
            }
    }

    fun getMd5ByFile(sPath: String): String {
        var value = ""
        val file = File(sPath)
        // Missing paths and directories return the empty string without opening anything.
        if (!file.isFile)
            return value
        var `in`: FileInputStream? = null
        try {
            `in` = FileInputStream(file)
            // An empty file maps to an empty buffer and yields the MD5 of zero bytes.
            val byteBuffer = `in`.channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length())
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(byteBuffer)
            // Signum 1 reads the digest as a positive number; padded to 32 hex digits, as leading
            // zeros are not printed.
            val bi = BigInteger(1, md5.digest())
            value = bi.toString(16).padStart(32, '0')
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return value
    }

    /**
     * MD5加密
     */
    fun encrypt(src: String): String {
        var des = ""

        try {
            val md = MessageDigest.getInstance("MD5")

            // Kotlin's toByteArray defaults to UTF-8, so non-ASCII text is hashed by its UTF-8
            // bytes.
            var b = src.toByteArray()
            md.update(b)
            b = md.digest()
            des = bytes2Hexs(b)!!
        } catch (e: NoSuchAlgorithmException) {
            TTools.javaErr(e)
        } catch (e: NullPointerException) {
            TTools.javaErr(e)
        }

        return des
    }

    @SuppressLint("DefaultLocale")
    private fun bytes2Hexs(src: ByteArray): String? {
        var result: String? = null
        val sb = StringBuilder()
        // Presizing to two chars per byte lets setCharAt write by index; t advances by two for
        // each byte.
        sb.setLength(src.size * 2)

        var i: Int
        var t = 0

        try {
            i = 0
            while (i < src.size) {
                val b = src[i]
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead
                // of a sign-extended "ffffffff"; byte 0x0A gives "a", which the next branch pads
                // to "0a".
                val hexStr = Integer.toHexString(b.toInt() and 0xFF)
                if (hexStr.length == 1) {
                    sb.setCharAt(t++, '0')
                    sb.setCharAt(t++, hexStr[0])
                } else {
                    sb.setCharAt(t++, hexStr[0])
                    sb.setCharAt(t++, hexStr[1])
                }
                i++
            }
            result = sb.toString().uppercase()

        } catch (e: NullPointerException) {

        }

        return result
    }

    fun getMd5(src: String?, b: ByteArray?){

        val md : MessageDigest
        try {
            md = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            TTools.javaErr(e)
            return
        }
        try {
            val bSrc = src!!.toByteArray()
            md.update(bSrc)
            val bRes = md.digest()
            val res = bytes2Hexs(bRes)
            // Keeps indices 8 until 24 of the 32-char digest, 16 hex characters that encode to 16
            // UTF-8 bytes, so b needs room for at least 16; a null src or b, or a shorter buffer,
            // throws and is only logged.
            val resSub = res!!.substring(8, 24)
            val charset = Charset.forName("UTF-8")
            val bRe = resSub.toByteArray(charset)
            System.arraycopy(bRe, 0, b!!, 0, bRe.size)

        }catch (e: Exception){
            TTools.javaErr(e)
        }
    }
}
