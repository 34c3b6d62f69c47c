/*
 * Helpers for loading bitmaps from assets, byte arrays and file paths, for creating files and
 * directories, for copying files, and for writing byte arrays or streams to paths. Failures go to
 * TTools.javaErr instead of being thrown, so callers see null or a partly written file. Bitmaps
 * loaded by path are shared through three maps (path to bitmap, bitmap to path, bitmap to count).
 * getBitmapFromSDcardPath adds a reference and recyleBitmap releases one; both are @Synchronized
 * on the companion. The writers call createSDDir on the parent and then createSDFile before
 * opening an output stream.
 */
package com.calsavan.baselibs.tools

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Every member is in the companion, and the constructor is private, so callers use the members
 * statically.
 */
class TFileTools private constructor() : Activity() {

    companion object {

        /** 获得sd卡根路径  */
        val SDPath: String

        /** bitmap引用计数及其与路径的相互映射  */
        private val mapBitMalloc = HashMap<Bitmap, Int>()
        /**
         * Inverse of mapBitPath; the two are updated together so recyleBitmap can find the path
         * key from a bitmap alone.
         */
        private val mapPathBit = HashMap<String, Bitmap>()
        private val mapBitPath = HashMap<Bitmap, String>()

        init {
            SDPath = Environment.getExternalStorageDirectory().path + "/"
        }

        /**
         * 获取assets某文件为bitmap
         *
         * @param path
         * @return
         */
        fun getBitmapFromAssets(path: String): Bitmap? {
            var bitmap: Bitmap? = null
            var `is`: InputStream? = null

            try {
                // If am is null, the !! throws NullPointerException, which the IOException catch
                // does not handle.
                `is` = TSysGlobalData.Companion.am!!.open(path)
                bitmap = BitmapFactory.decodeStream(`is`)
            } catch (e: IOException) {
                TTools.javaErr(e)
            } finally {
                try {
                    if (`is` != null) {
                        `is`.close()
                    }
                } catch (e: IOException) {
                    TTools.javaErr(e)
                }

            }

            return bitmap
        }

        /**
         * byte[]转换成bitmap
         *
         * @param b 数据位数组
         * @return
         */
        fun bytes2Bimap(b: ByteArray): Bitmap? {
            // An empty array returns null without calling the decoder; non-empty data that does
            // not decode also yields null.
            return if (b.size != 0) {
                BitmapFactory.decodeByteArray(b, 0, b.size)
            } else null
        }

        /**
         * 在SD卡上创建文件
         */
        fun createSDFile(fileName: String): File {
            val file = File(fileName)
            try {
                // An existing regular file is left as is, and the File is returned even if
                // creation failed, so callers must not assume it exists; createNewFile makes no
                // parents, which is why the writers call createSDDir first.
                if (!file.isFile) {
                    file.createNewFile()
                }
            } catch (e: IOException) {
                TTools.javaErr(file)
                TTools.javaErr(e)
            }

            return file
        }

        /**
         * 在SD卡上创建目录
         *
         * @param dirName
         * @return
         */
        fun createSDDir(dirName: String): File {
            val dir = File(dirName)
            try {
                if (!dir.isDirectory) {
                    // mkdirs also creates missing parents; its false result is not checked.
                    dir.mkdirs()
                }
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

            return dir
        }

        /**
         * get file stream by name
         *
         * @param path
         * @return
         */
        fun getStreamFromName(path: String): InputStream? {
            var input: InputStream? = null
            try {
                // The caller owns the returned stream and must close it; the result is null when
                // opening fails.
                input = TSysGlobalData.Companion.am!!.open(path)
            } catch (e: IOException) {
                TTools.javaErr(e)
            }

            return input
        }

        /**
         * 写文件从输入流
         *
         * @param absPath
         * @param input
         * @return
         */
        fun writeFromPath(absPath: String, input: InputStream?): File? {
            // Copies input to absPath in 8 KB chunks and then closes both streams in finally, so
            // the caller's stream is consumed and closed. If copying fails midway, the partly
            // written File is still returned; file_write stays null only when an exception comes
            // before createSDFile returns.
            val file = File(absPath)
            var file_write: File? = null
            var output: OutputStream? = null
            try {
                createSDDir(file.parent)
                file_write = createSDFile(absPath)
                output = FileOutputStream(file_write)
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    // A null input throws NullPointerException here; it is logged, and the empty
                    // file that was just created is returned.
                    val i = input!!.read(buffer)
                    if (i == -1) {
                        break
                    }
                    output!!.write(buffer, 0, i)
                }
                output!!.flush()
            } catch (e: FileNotFoundException) {
                TTools.javaErr(e)
            } catch (e: Exception) {
                TTools.javaErr(e)
            } finally {
                try {
                    if (output != null) {
                        output!!.close()
                    }
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

                try {
                    if (input != null) {
                        input!!.close()
                    }
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
            return file_write
        }

        /**
         * 写文件到sd卡
         *
         * @param absPath
         * @param data
         * @param isAppend 是否附加
         */
        @JvmOverloads
        fun write2Sd(absPath: String, data: ByteArray?, isAppend: Boolean = false) {
            // Null data returns without touching the disk.
            if (data == null) return
            val file = File(absPath)
            var output: OutputStream? = null
            try {
                createSDDir(file.parent)
                val f1 = createSDFile(absPath)
                // With isAppend false, existing content is truncated; with true, the data is added
                // at the end.
                output = FileOutputStream(f1, isAppend)

                // Example: 20000 bytes writes 8192 at offset 0, 8192 at 8192, then at 16384 the
                // next chunk would pass the end, so it writes 20000 % 8192 = 3616 bytes. Because
                // offset is always a multiple of packLen, the remainder equals allLen - offset. An
                // empty array skips the loop.
                val packLen = 8 * 1024
                val allLen = data!!.size
                var offset = 0
                while (offset < allLen) {
                    if (offset + packLen <= allLen) {
                        output!!.write(data, offset, packLen)
                        offset += packLen
                    } else {
                        output!!.write(data, offset, allLen % packLen)
                        break
                    }
                }
                output!!.flush()
            } catch (e: FileNotFoundException) {
                TTools.javaErr(e)
            } catch (e: Exception) {
                TTools.javaErr(e)
            } finally {
                try {
                    if (output != null) {
                        output!!.close()
                    }
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
        }

        /**
         * 写文件从输入流 参数为路径和文件名
         *
         * @param path
         * @param fileName
         * @param input
         * @return
         */
        fun writeFromPath(path: String, fileName: String, input: InputStream): File? {
            // Joins with "/", so path should not end with a slash.
            return writeFromPath("$path/$fileName", input)
        }

        /**
         * 写文件到sd卡 从输入流数据
         *
         * @param path
         * @param fileName
         * @param input
         * @return
         */
        fun write2SDFromInput(path: String, fileName: String, input: InputStream?): File? {
            // Unlike writeFromPath, this creates path itself as the directory and never closes
            // input, so the caller must close it; only output is closed here.
            var file: File? = null
            var output: OutputStream? = null
            try {
                createSDDir(path)
                file = createSDFile(path + "/" + fileName)
                output = FileOutputStream(file)
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val temp = input!!.read(buffer)
                    if (-1 == temp)
                        break
                    output!!.write(buffer, 0, temp)
                }
                output!!.flush()
            } catch (e: Exception) {
                TTools.javaErr(e)
            } finally {
                try {
                    output!!.close()
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
            return file
        }

        /**
         * copy a file to another file
         *
         * @param oldPath
         * @param newPath
         */
        fun cpFile(oldPath: String, newPath: String) {
            var inStream: InputStream? = null
            var fs: FileOutputStream? = null
            try {
                var byteread = 0
                val oldfile = File(oldPath)
                // A missing source is logged, and newPath is left untouched.
                if (oldfile.exists()) { // 文件存在时
                    inStream = FileInputStream(oldPath) // 读入原文件
                    createSDDir(File(newPath).parent)
                    createSDFile(newPath)
                    // Opening without append truncates any existing newPath; the copy then runs in
                    // 1 KB chunks until read returns -1.
                    fs = FileOutputStream(newPath)
                    val buffer = ByteArray(1024)
                    while (true) {
                        byteread = inStream!!.read(buffer)
                        if (-1 != byteread) {
                            fs!!.write(buffer, 0, byteread)
                        } else
                            break
                    }
                } else {
                    TTools.javaErr("$oldPath is not exits")
                }
            } catch (e: Exception) {
                TTools.javaErr(e)
            } finally {
                try {
                    if (inStream != null) {
                        inStream!!.close()
                    }
                    if (fs != null) {
                        fs!!.close()
                    }
                } catch (e: IOException) {
                    TTools.javaErr(e)
                }

            }
        }

        /**
         * get bitmap from sd card by bitName((not contains a suffix('.png' '.jpg'))
         *
         * @param picName
         * @return bitmap 不存在将返回null
         */
        fun getBitmapFromSDcard(picName: String): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // picName must be a bare name without directory or extension. Each successful call
                // adds a reference that needs a matching recyleBitmap.
                val path = TSysGlobalData.Companion.SD_PIC_PATH + picName + TSysGlobalData.Companion.SD_PIC_SUFFIX
                bitmap = getBitmapFromSDcardPath(path)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

            return bitmap
        }

        fun getBitmapFromSDcardSuf(picName: String): Bitmap? {
            var bitmap: Bitmap? = null
            // Unlike getBitmapFromSDcard, picName here already carries its extension.
            val path = TSysGlobalData.Companion.SD_PHOTO_PATH + picName
            try {
                bitmap = getBitmapFromSDcardPath(path)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

            return bitmap
        }

        /**
         * 获取单实例对象
         *
         * @param path 带后缀
         * @return
         */
        @Synchronized
        fun getBitmapFromSDcardPath(path: String?): Bitmap? {
            // While a path is cached, each call returns the same Bitmap instance and raises its
            // count by one. Keys are exact path strings, so two spellings of one file decode
            // twice. A null path or a path that is not a regular file returns null and leaves the
            // maps untouched.
            var bitmap: Bitmap? = null
            if (path != null) {
                val f = File(path)
                if (!f.isFile) {
                    TTools.javaErr("图片不存在 : $path")
                } else {
                    try {
                        if (mapPathBit.containsKey(path)) {
                            bitmap = mapPathBit[path]
                            val mallocTimes = mapBitMalloc[bitmap]!!
                            mapBitMalloc[bitmap!!] = mallocTimes + 1
                        } else {
                            bitmap = BitmapFactory.decodeFile(path)
                            // A file that does not decode is not cached, so a later call reads it again.
                            if (bitmap == null) {
                                TTools.javaErr("图片格式不支持 : $path")
                            } else {
                                mapBitMalloc[bitmap] = 1
                                mapBitPath[bitmap] = path
                                mapPathBit[path] = bitmap
                            }
                        }
                    } catch (e: Exception) {
                        TTools.javaErr(e)
                    }

                }
            }
            return bitmap
        }

        /**
         * 释放bitmap对象
         *
         * @param bitmap
         */
        @Synchronized
        fun recyleBitmap(bitmap: Bitmap?) {
            // Expects a bitmap obtained from getBitmapFromSDcardPath and still cached, since the
            // !! count lookup throws otherwise; bitmaps that are already recycled are ignored.
            if (bitmap != null && !bitmap.isRecycled) {
                var currTime = mapBitMalloc[bitmap]!!
                // The bitmap is recycled and dropped from all three maps when this call releases
                // its last load; any other call just decrements. Example: count 2 becomes 1 on
                // one call, and the next call recycles it.
                if (currTime <= 1) {
                    mapBitMalloc.remove(bitmap)
                    // The path key is looked up through mapBitPath before that entry is removed on
                    // the next line; reversing the order would leave a stale path entry.
                    mapPathBit.remove(mapBitPath[bitmap])
                    mapBitPath.remove(bitmap)
                    bitmap.recycle()
                } else {
                    mapBitMalloc[bitmap] = --currTime
                }
            }
        }


        // 保存bitmap
        fun saveBitmap(bitName: String, mBitmap: Bitmap) {
            var bitName = bitName
            // bitName is used as the full path, not joined with SD_PIC_PATH. No parent directory
            // is created, so a missing parent makes the stream constructor fail and the method
            // return.
            if (!bitName.endsWith(TSysGlobalData.Companion.SD_PIC_SUFFIX)) {
                bitName += TSysGlobalData.Companion.SD_PIC_SUFFIX
            }
            val f = File(bitName)
            try {
                f.createNewFile()
            } catch (e: IOException) {
                TTools.javaErr(e)
            }

            var fOut: FileOutputStream? = null
            try {
                fOut = FileOutputStream(f)
            } catch (e: FileNotFoundException) {
                TTools.javaErr(e)
                return
            }

            // Writes PNG data into fOut; the boolean result of compress is not checked.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
            try {
                if (fOut != null) {
                    fOut!!.flush()
                }
            } catch (e: IOException) {
                TTools.javaErr(e)
            } finally {
                try {
                    if (fOut != null) {
                        fOut!!.close()
                    }
                } catch (e: IOException) {
                    TTools.javaErr(e)
                }

            }
        }
    }

}
