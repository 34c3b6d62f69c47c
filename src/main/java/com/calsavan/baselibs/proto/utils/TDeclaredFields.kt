/*
 * Records and replays the declared-field order of classes so that reflective field iteration
 * follows a fixed list. createMapFile scans a package directory for classes assignable to
 * TINeedJavaSerial and writes one line per class: the class name, a space, then each declared
 * field name followed by a comma. initMaps reads such a stream, refills the shared mapDec table
 * and sets isAndroid. getDeclaredFieldsOrder then reorders declaredFields by that table, but only
 * after initMaps has run with a non-null stream; otherwise it returns the reflection order.
 */
package com.calsavan.baselibs.proto.utils

import com.calsavan.baselibs.proto.absclass.TAProtoUtils
import com.calsavan.baselibs.tools.TTools

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.net.URLDecoder
import java.nio.charset.Charset

/**
 * 获取类字段遍历顺序,对于Android上
 * 获取到的字段顺序不一样而做的一个小工具类
 */
object TDeclaredFields {

    private const val CHARCODE = "UTF-8"
    private const val SPILT_CLASS = "\n"
    private const val SPILT_CLASS_FIELD = " "
    private const val SPILT_FIELD = ","

    /**
     * Set to true only by initMaps with a non-null stream; while false, getDeclaredFieldsOrder
     * skips the mapDec lookup entirely.
     */
    var isAndroid = false

    /**
     * Maps a class to its ordered field names as parsed by initMaps; a null value marks a class
     * listed with nothing after the space.
     */
    private val mapDec = HashMap<Class<*>, Array<String>?>()

    /**
     * Collects classes only from class-loader resources with the "file" protocol, so a package
     * packed inside a jar contributes nothing; an IOException is printed and rethrown.
     */
    private fun getClasses(packageName: String): List<Class<*>> {
        val classes = ArrayList<Class<*>>()

        val packageDirName = packageName.replace('.', '/')
        val recursive = true

        try {
            val dirs = Thread.currentThread().getContextClassLoader()
                .getResources(packageDirName)
            while (dirs.hasMoreElements()) {
                val url = dirs.nextElement()
                val protocol = url.protocol
                if ("file" == protocol) {
                    val filePath = URLDecoder.decode(url.file, "UTF-8")
                    findAndAddClassesInPackageByFile(
                        packageName,
                        filePath,
                        recursive,
                        classes
                    )
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

        return classes
    }

    /**
     * Walks the directory depth-first, extending the package name with each subdirectory name, and
     * keeps only classes assignable to TINeedJavaSerial; a class that fails to load is printed and
     * skipped.
     */
    private fun findAndAddClassesInPackageByFile(
        packageName: String,
        packagePath: String,
        recursive: Boolean,
        classes: MutableList<Class<*>>
    ) {
        val dir = File(packagePath)
        if (!dir.exists() || !dir.isDirectory) {
            return
        }
        val dirfiles = dir.listFiles { file ->
            (recursive && file.isDirectory
                    || file.name.endsWith(".class"))
        }
        if (dirfiles != null)
            for (file in dirfiles) {
                if (file.isDirectory) {
                    findAndAddClassesInPackageByFile(
                        packageName + "." + file.name,
                        file.absolutePath,
                        recursive,
                        classes
                    )
                } else {
                    // Strips the six-character ".class" suffix, e.g. "SiteInfo.class" becomes
                    // "SiteInfo".
                    val className = file.name.substring(0, file.name.length - 6)
                    try {
                        val c = TINeedJavaSerial::class.java
                        // Class.forName with one argument also initializes the class, so its
                        // static initializers run during the scan.
                        val cls = Class.forName(packageName + '.' + className)
                        if (c.isAssignableFrom(cls)) {
                            println("$packageName.$className")
                            classes.add(cls)
                        }
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
    }

    /**
     * Overwrites the file at path with lines such as "com.x.SiteInfo __KEY_ID,siteName," followed
     * by a newline, the format initMaps parses; any exception while writing a class ends the whole
     * loop, and the stream is closed in finally.
     */
    fun createMapFile(packName: String, path: String) {

        val classes = getClasses(packName)
        var osMap: FileOutputStream? = null

        try {
            val f = File(path)
            if (f.isFile) {
                f.delete()
            }
            f.createNewFile()
            osMap = FileOutputStream(path)

            for (cls in classes) {

                try {
                    var s: String? = cls.name + SPILT_CLASS_FIELD
                    osMap.write(s!!.toByteArray(Charset.forName(CHARCODE)))

                    val fields = cls.declaredFields
                    for (field in fields) {
                        s = field.name + SPILT_FIELD
                        // Each name keeps a trailing comma; initMaps drops the resulting empty
                        // last piece when it splits.
                        osMap.write(s.toByteArray(Charset.forName(CHARCODE)))
                    }
                    osMap.write(SPILT_CLASS.toByteArray(Charset.forName(CHARCODE)))
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    throw e2
                }

            }
        } catch (e1: FileNotFoundException) {
            TAProtoUtils.javaErr(e1)
        } finally {
            try {
                osMap?.close()
            } catch (e: IOException) {
                TAProtoUtils.javaErr(e)
            }

        }
    }

    /**
     * 初始化 类似=>
     * com.calsavan.fsu.device.pojo.SiteInfo --> Classs Name
     * __KEY_ID,siteName, ---------------->字段按顺序
     * nextLineChar ---------------------->换行符
     * @param inputS Assets或者其它Stream
     */
    fun initMaps(inputS: InputStream?) {

        // A null stream leaves both the table and isAndroid unchanged.
        if (inputS != null) {

            isAndroid = true

            // Clearing first means a second call replaces earlier entries instead of merging with
            // them.
            mapDec.clear()

            val r = BufferedReader(InputStreamReader(inputS))
            var s = ""
            while (true) {

                try {
                    // End of stream ends the loop; a read error is reported and also ends it,
                    // keeping the entries already parsed.
                    s = r.readLine() ?: break
                } catch (e: IOException) {
                    TAProtoUtils.javaErr(e)
                    break
                }

                try {
                    // Lines without a space are ignored. Trailing empty pieces are dropped, so
                    // "a.B x,y," gives ["a.B", "x,y,"] and then fields ["x", "y"]; an unknown
                    // class name is reported and its line skipped.
                    if (s.contains(SPILT_CLASS_FIELD.toRegex())) {
                        val info = s.split(SPILT_CLASS_FIELD.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (info.isNotEmpty()) {
                            val cls = Class.forName(info[0])
                            if (info.size < 2) {
                                mapDec.put(cls, null)
                            } else if (s.contains(SPILT_CLASS_FIELD.toRegex())) {
                                val fieldsNames = info[1].split(SPILT_FIELD.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                mapDec.put(cls, fieldsNames)
                            }
                        }
                    }
                } catch (e: ClassNotFoundException) {
                    TAProtoUtils.javaErr(e)
                }

            }

            try {
                inputS.close()
            } catch (e: IOException) {
                TAProtoUtils.javaErr(e)
            }
        }
    }

    /**
     * 获取声明字段顺序
     *
     * @param cls 类的字节Class
     * @return 字段顺序,如果未配置,直接返回原始顺序
     */
    fun getDeclaredFieldsOrder(cls: Class<*>?): Array<Field>? {

        // A null class gives null rather than an empty array.
        if (cls == null) {
            return null
        }

        var fields: Array<Field?>? = cls.declaredFields

        if (fields != null && isAndroid) {
            // A class with no entry, a null entry or an empty list keeps the reflection order.
            val sOrder = mapDec[cls]
            if (sOrder != null && sOrder.isNotEmpty()) {
                var res: Array<Field?>? = null
                try {
                    // There is one slot per listed name, and each declared field goes into the
                    // slot of its name. Declared [siteName, __KEY_ID, extra] with list [__KEY_ID,
                    // siteName, gone] gives [__KEY_ID, siteName, null]: unlisted fields are
                    // dropped and unmatched names leave empty slots.
                    res = arrayOfNulls(sOrder.size)
                    //兼容以及低效率排序
                    for (i in fields.indices) {
                        val field = fields[i]
                        for (j in sOrder.indices) {
                            if (field?.name != (sOrder[j])) {
                                continue
                            }
                            res[j] = field //0~sOrder.length的确认长度
                            break
                        }
                    }
                } catch (e: ClassCastException) {
                    TTools.javaErr(e)
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

                fields = res
            }
        }
        // Empty slots are removed, so the example above returns [__KEY_ID, siteName].
        return fields?.filterNotNull()?.toTypedArray()
    }
}
