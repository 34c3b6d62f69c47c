/*
 * Maps plain objects onto SQLite tables by reflection. A class's declared fields, in the order
 * TDeclaredFields returns them and filtered by the TDBAnno annotation, become columns of a table
 * named after the class and quoted literals in generated insert, update, delete and select
 * statements. Each write goes through execSQL, which runs one statement in a non-exclusive
 * transaction and turns SQLite errors into a logged false result. Reads run rawQuery and rebuild
 * each row through set<Field> setters. The db handle is shared state: the one-argument constructor
 * opens it, and otherwise it must be assigned before any method dereferences it with !!.
 */
package com.calsavan.baselibs.tools

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import com.calsavan.baselibs.anno.TDBAnno
import com.calsavan.baselibs.proto.utils.TByteUtil
import com.calsavan.baselibs.proto.utils.TDeclaredFields

import java.lang.reflect.Field

@SuppressLint("DefaultLocale")
open class TADatabaseTools {
    /**
     * Separator used to join column names and key lists; the leading copy is later stripped with
     * substring(1).
     */
    internal val SPRILT_FLAG = ","
    private var def_db_name: String? = null
    var dbPath: String? = null
    var db: SQLiteDatabase? = null

    constructor() {

    }

    constructor(def_db_name: String) {
        this.def_db_name = def_db_name
        // Plain concatenation, so CONF_PATH needs a trailing separator for the file to land inside
        // that directory.
        dbPath = TSysGlobalData.CONF_PATH + this.def_db_name
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null)
    }

    fun createTable(tableName: String, columnDescription: String): Boolean {
        // columnDescription is inserted as given, e.g. ("T_A", "id integer, name text") gives
        // "create table if not exists T_A ( id integer, name text )"; repeating the call leaves an
        // existing table unchanged.
        val sql = String.format("create table if not exists %s ( %s )", tableName, columnDescription)
        return execSQL(sql)
    }

    @SuppressLint("NewApi")
    fun execSQL(sql: String): Boolean {
        var res = false
        try {
            // A non-exclusive transaction still lets other connections read while this statement
            // runs.
            db!!.beginTransactionNonExclusive()
            val done = execSQLNoTrans(sql)
            // A failed statement is not committed: the transaction ends without success.
            if (done) {
                db!!.setTransactionSuccessful()
            }
            db!!.endTransaction()
            // True only when the statement ran and no SQLiteException or IllegalStateException
            // was thrown on the way.
            res = done
        } catch (e: SQLiteException) {
            TTools.javaErr("ERR : $sql")
            TTools.javaErr(e)
        } catch (e: IllegalStateException) {
            TTools.javaErr(sql)
            TTools.javaErr(e)
        }

        return res
    }

    /**
     * Runs the statement inside whatever transaction is current, so it can be used within a
     * transaction the caller opened; errors are logged and reported as false.
     */
    fun execSQLNoTrans(sql: String): Boolean {
        var res = false
        try {
            db!!.execSQL(sql)
            res = true
        } catch (e: SQLiteException) {
            TTools.javaErr("ERR : $sql")
            TTools.javaErr(e)
        } catch (e: IllegalStateException) {
            TTools.javaErr(sql)
            TTools.javaErr(e)
        }

        return res
    }

    private fun isIntClass(type: Class<*>?): Boolean {
        if (type == null) {
            return false
        }
        // Boxed and primitive forms both count, since a nullable Int field reflects as
        // java.lang.Integer.
        return type == Byte::class.javaPrimitiveType || type == Byte::class.java || type == Short::class.javaPrimitiveType || type == Short::class.java || type == Int::class.javaPrimitiveType || type == Int::class.java || type == Long::class.javaPrimitiveType || type == Long::class.java
    }

    private fun isFloatClass(type: Class<*>?): Boolean {
        if (type == null) {
            return false
        }
        return type == Float::class.javaPrimitiveType || type == Float::class.java || type == Double::class.javaPrimitiveType || type == Double::class.java
    }

    private fun isStringClass(type: Class<*>?): Boolean {
        if (type == null) {
            return false
        }
        // Char counts as text, so a char field gets a varchar column.
        return type == Char::class.javaPrimitiveType || type == Char::class.java || type == String::class.java
    }

    private fun isArrayClass(type: Class<*>?): Boolean {
        if (type == null) {
            return false
        }
        // Any array type qualifies here, but selData converts only ByteArray on read.
        return type!!.isArray
    }

    /**
     * Builds the column list for CREATE TABLE. Example: Int id marked PK and String name give ",
     * id integer , name varchar(128) "; substring(1) drops the first comma, sPk ",id" becomes ",
     * Primary Key(id) ", and the result is " id integer , name varchar(128) , Primary Key(id) ".
     */
    private fun generCreateBody(cls: Class<*>?): String {
        var sql = ""
        if (cls != null) {
            val fields = TDeclaredFields.getDeclaredFieldsOrder(cls)
            if (fields != null) {
                var sPk = ""
                for (i in fields.indices) {
                    val field = fields[i]
                    val type = field.type
                    val anno = field.getAnnotation(TDBAnno::class.java)
                    // Unannotated fields are columns by default; annotated ones only when
                    // isDBField is true.
                    if (anno == null || anno.isDBField == true) {
                        if (isIntClass(type)) {
                            if (anno != null && anno.isPK == true) {
                                // Integral key columns are declared "integer", other integral
                                // columns "int".
                                sql += ", " + field.name + " integer "
                            } else {
                                sql += ", " + field.name + " int "
                            }
                        } else if (isFloatClass(type)) {
                            sql += ", " + field.name + " float "

                        } else if (isStringClass(type)) {
                            sql += ", " + field.name + " varchar(128) "

                        } else if (isArrayClass(type)) {
                            sql += ", " + field.name + " varchar(128) "
                        } else if (Any::class.java.isAssignableFrom(type)) {
                            // The nested class's columns come without their leading comma; a
                            // class with no columns adds nothing.
                            val body = generCreateBody(type)
                            if (body.length > 0) {
                                sql += SPRILT_FLAG + body
                            }

                        }
                        if (anno != null) {
                            // Several key fields form a composite key, listed in field order.
                            if (anno.isPK == true) {
                                sPk += SPRILT_FLAG + field.name
                            }
                        }
                    }
                }
                if (sql.length > 1) {
                    sql = sql.substring(1)
                }
                if (sPk.length > 0) {
                    sPk = sPk.substring(1)
                    sPk = ", Primary Key($sPk) "
                }
                sql += sPk
            }
        }
        return sql
    }

    fun getTableName(cls: Class<*>): String {
        // Uses only the simple name, e.g. class User maps to T_User, so same-named classes from
        // different packages share one table.
        return "T_" + cls.simpleName
    }

    fun createTable(cls: Class<*>?): Boolean {
        if (cls == null) {
            return false
        }
        // If the body is empty the statement ends in "()", which SQLite rejects, and execSQL
        // returns false.
        var createSql = "CREATE TABLE  if not exists " + getTableName(cls) + "("

        createSql += generCreateBody(cls)

        createSql += ")"

        TTools.javaDeb(createSql)

        return execSQL(createSql)
    }

    // Value of the field as text for use inside a quoted SQL literal
    private fun getValueItem(obj: Any?, field: Field): String {
        var res = ""
        try {
            field.isAccessible = true
            // A null field yields empty text, so it is written as '' rather than SQL NULL.
            val value = field.get(obj) ?: return ""
            if (value is ByteArray) {
                // Byte arrays are stored as hex text; selData turns them back with
                // hexStringToByte.
                res = TByteUtil.hex2String(value)
            } else {
                // Doubling single quotes keeps the value inside its quoted literal, e.g. it's
                // becomes it''s.
                res = ("" + value.toString()).replace("'", "''")
            }
        } catch (e: IllegalArgumentException) {
            TTools.javaErr(e)
        } catch (e: IllegalAccessException) {
            TTools.javaErr(e)
        }

        return res
    }

    /**
     * Every value is written as a quoted literal and SQLite converts it by column affinity.
     * Example: key id without isPKNeed2Ins and name "a" give "insert into T_X ( name ) values (
     * 'a' )".
     */
    fun insData(obj: Any?): Boolean {
        if (obj == null) {
            return false
        }
        val cls: Class<*> = obj.javaClass
        var items = ""
        var sValues = ""
        val fields = TDeclaredFields.getDeclaredFieldsOrder(cls)
        for (i in fields!!.indices) {
            val field = fields[i]
            val anno = field.getAnnotation(TDBAnno::class.java)
            // Reads as: unannotated, or a DB field that is either not a key or a key marked
            // isPKNeed2Ins.
            if (anno == null || (false == anno.isPK == true || anno.isPKNeed2Ins == true) && anno.isDBField == true) {
                items += SPRILT_FLAG + field.name
                sValues += ", '" + getValueItem(obj, field) + "'"
            }
        }
        // With no qualifying field both strings are empty and substring(1) throws, outside any
        // catch here.
        items = items.substring(1)
        sValues = sValues.substring(1)

        var insSql = "insert into " + getTableName(cls) + " ( "
        insSql = insSql + items
        insSql = insSql + " ) values ( "
        insSql = insSql + sValues
        insSql = insSql + " )"
        return execSQL(insSql)
    }

    fun delTable(cls: Class<*>?): Boolean {
        if (cls == null) {
            return false
        }

        // "where 1 = 1" matches every row, so the table is emptied but kept.
        var delSql = "delete from " + getTableName(cls) + " where 1 = 1 "
        return execSQL(delSql)
    }

    fun delData(obj: Any?): Boolean {
        if (obj == null) {
            return false
        }
        val fields = TDeclaredFields.getDeclaredFieldsOrder(obj.javaClass) ?: return false
        // "where 1 = 1" lets each key condition be appended with " and "; with no key field the
        // statement deletes every row.
        var delSql = "delete from " + getTableName(obj.javaClass) + " where 1 = 1 "
        for (i in fields.indices) {
            val field = fields[i]
            val anno = field.getAnnotation(TDBAnno::class.java)
            if (anno != null) {
                if (anno.isPK == true) {
                    delSql = delSql + " and " + field.name + " = '" + getValueItem(obj, field) + "'"
                }
            }
        }
        return execSQL(delSql)
    }

    /**
     * Non-key DB fields go into SET and key fields into WHERE; e.g. key id 3 and name "b" give
     * "update T_X set  name ='b' where 1 = 1 and id = '3'". Key fields with isDBField false are
     * left out of both.
     */
    fun updData(obj: Any?): Boolean {
        if (obj == null) {
            return false
        }
        val fields = TDeclaredFields.getDeclaredFieldsOrder(obj.javaClass) ?: return false
        var updSql = "update " + getTableName(obj.javaClass) + " set "
        var updItem = ""
        var whereItem = ""
        for (i in fields.indices) {
            val field = fields[i]
            val fieldName = field.name
            val anno = field.getAnnotation(TDBAnno::class.java)
            if (anno == null || anno.isDBField == true) {
                if (anno != null && anno.isPK == true) {
                    whereItem = whereItem + " and " + fieldName + " = '" + getValueItem(obj, field) + "'"
                } else {
                    updItem += ", " + fieldName + " ='" + getValueItem(obj, field) + "'"
                }
            }
        }
        // Throws when no non-key DB field exists, since updItem is then empty.
        updSql = updSql + updItem.substring(1) + " where 1 = 1" + whereItem
        return execSQL(updSql)
    }

    /**
     * Needs a no-argument constructor and, per DB field, a setter declared on cls itself taking
     * the field's exact type. Any exception ends the read and is logged with the current field
     * name; the rows built until then are returned, never null.
     */
    fun <T> selData(sql: String, cls: Class<T>?): ArrayList<T>? {
        val objs = ArrayList<T>()
        if (cls == null) {
            return objs
        }
        val fields = TDeclaredFields.getDeclaredFieldsOrder(cls) ?: return objs
        var cursor: Cursor? = null
        var fieldName = ""
        try {
            cursor = db!!.rawQuery(sql, null)
            // Each row becomes a new instance filled through its setters
            while (cursor != null && cursor!!.moveToNext()) {
                val obj = cls.newInstance()
                for (i in fields.indices) {
                    val field = fields[i]
                    fieldName = field.name
                    val anno = field.getAnnotation(TDBAnno::class.java)
                    if (anno == null || anno.isDBField == true) {
                        // Capitalizes the first letter with toUpperCase in the default locale,
                        // e.g. userName becomes setUserName.
                        val setMethodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1)
                        val fieldType = field.type
                        // getDeclaredMethod ignores inherited methods, so a setter defined only in
                        // a superclass throws here.
                        val setMethod = obj!!.javaClass.getDeclaredMethod(setMethodName, fieldType)
                        setMethod.isAccessible = true
                        var value = 0
                        var valueF = 0f
                        var valueStr: String? = null
                        if (fieldType == Byte::class.javaPrimitiveType) {
                            // getColumnIndex returns -1 for a missing column, and the following
                            // getInt then throws, ending the read.
                            value = cursor!!.getInt(cursor!!.getColumnIndex(fieldName))
                            // Narrowing keeps the low 8 bits, e.g. a stored 300 becomes 44.
                            setMethod.invoke(obj, value.toByte())
                        } else if (fieldType == Short::class.javaPrimitiveType) {
                            value = cursor!!.getInt(cursor!!.getColumnIndex(fieldName))
                            setMethod.invoke(obj, value.toShort())
                        } else if (fieldType == Int::class.javaPrimitiveType) {
                            value = cursor!!.getInt(cursor!!.getColumnIndex(fieldName))
                            setMethod.invoke(obj, value)
                        } else if (fieldType == Long::class.javaPrimitiveType) {
                            setMethod.invoke(obj, cursor!!.getLong(cursor!!.getColumnIndex(fieldName)))
                        } else if (fieldType == Float::class.javaPrimitiveType) {
                            valueF = cursor!!.getFloat(cursor!!.getColumnIndex(fieldName))
                            setMethod.invoke(obj, valueF)
                        } else if (fieldType == Double::class.javaPrimitiveType) {
                            setMethod.invoke(obj, cursor!!.getDouble(cursor!!.getColumnIndex(fieldName)))
                        } else if (isStringClass(fieldType)) {
                            valueStr = cursor!!.getString(cursor!!.getColumnIndex(fieldName))
                            // A char field takes the text's first character.
                            setMethod.invoke(obj, if (fieldType == String::class.java) valueStr else valueStr?.firstOrNull() ?: '\u0000')
                        } else if (isArrayClass(fieldType)) {
                            valueStr = cursor!!.getString(cursor!!.getColumnIndex(fieldName))
                            // Other array types are read as text but never set.
                            if (fieldType == ByteArray::class.java) {
                                setMethod.invoke(obj, TByteUtil.hexStringToByte(valueStr) as Any)
                            }
                        }
                    }
                }
                objs.add(obj)
            }
        } catch (e: ClassCastException) {
            TTools.javaErr("filed Name : $fieldName")
            TTools.javaErr(e)
        } catch (e: Exception) {
            TTools.javaErr("filed Name : $fieldName")
            TTools.javaErr(e)
        } finally {
            if (cursor != null) {
                cursor!!.close()
            }
        }
        return objs
    }

    /**
     * Reads every row of the class's table.
     */
    fun <T> selData(cls: Class<T>): ArrayList<T>? {
        return this.selData("select * from " + this.getTableName(cls), cls)
    }

    /**
     * Returns the first row only, or null for null or empty sql or no matching row.
     */
    fun getSingle(sql: String?, cls: Class<*>): Any? {
        var obj: Any? = null
        if (sql != null && sql.length > 0) {
            val res = this.selData(sql, cls)
            if (res != null && res!!.size > 0) {
                obj = res!![0]
            }
        }
        return obj
    }

    fun getSingle(obj: Any?): Any? {
        var res: Any? = null
        if (obj != null) {
            val fields = TDeclaredFields.getDeclaredFieldsOrder(obj.javaClass)
            if (fields != null) {
                // Filters by key fields only; with no key field the query matches every row and
                // the first is returned.
                var getSingleSql = "select * from  " + getTableName(obj.javaClass) + " where 1 = 1  "
                var whereItem = ""
                for (i in fields.indices) {
                    val field = fields[i]
                    val fieldName = field.name
                    val anno = field.getAnnotation(TDBAnno::class.java)
                    if (anno == null || anno.isDBField == true) {
                        if (anno != null) {
                            if (anno.isPK == true) {
                                whereItem = whereItem + " and " + fieldName + " = '" + getValueItem(obj, field) + "'"
                            }
                        }
                    }
                }
                getSingleSql += whereItem
                res = this.getSingle(getSingleSql, obj.javaClass)
            }
        }
        return res
    }

    /**
     * Existence is decided by a lookup on key fields alone, then the whole object is inserted or
     * updated.
     */
    fun updOrIns(obj: Any): Boolean {
        val objSel = this.getSingle(obj)
        return if (objSel == null) {
            this.insData(obj)
        } else this.updData(obj)
    }

    /**
     * False both when the row already exists and when the insert fails.
     */
    fun insIfNotExist(obj: Any): Boolean {
        var res = false
        val objSel = this.getSingle(obj)
        if (objSel == null) {
            res = this.insData(obj)
        }
        return res
    }

    fun getMaxId(cls: Class<*>?): Int {
        var maxId = 0
        if (cls != null) {
            // Needs an id column; the aggregate returns a single row, aliased mid.
            val sql = "select max(id) mid from " + getTableName(cls!!)
            // rawQuery runs outside the try, so an error from the query itself reaches the caller
            // instead of being logged.
            val cursor = db!!.rawQuery(sql, null)
            try {
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(cursor.getColumnIndex("mid"))
                }
            } catch (e: SQLiteException) {
                TTools.javaErr(e)
            } catch (e: IllegalStateException) {
                TTools.javaErr(e)
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
        }
        return maxId
    }
}
