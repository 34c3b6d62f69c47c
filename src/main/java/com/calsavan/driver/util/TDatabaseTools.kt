/*
 * Opens one SQLite database file at a fixed path and hands out a single shared TDatabaseTools that
 * wraps it, created lazily on first access through instance or getInstance.
 */
package com.calsavan.driver.util

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase

import com.calsavan.baselibs.tools.TADatabaseTools
import com.calsavan.baselibs.tools.TSysGlobalData

@SuppressLint("DefaultLocale")
class TDatabaseTools private constructor(): TADatabaseTools(){

    companion object {
        private var DB_NAME = "driver.db"
        /**
         * DB_PATH is computed once when the companion initializes, so later changes to DB_NAME
         * would not move the file.
         */
        private val DB_PATH = TSysGlobalData.CONF_PATH + DB_NAME
        /**
         * Volatile so that a thread skipping the lock sees the assigned instance; the outer null
         * check avoids locking after creation.
         */
        @Volatile private var tDatabaseHelper: TDatabaseTools? = null

        /**
         * Returns the same object as instance; the JvmName keeps it from clashing with the
         * property's generated getInstance getter.
         */
        @JvmName("getInstanceFun") fun getInstance() = instance
        val instance: TDatabaseTools
            get() {
                if (null == tDatabaseHelper) {
                    synchronized(TDatabaseTools::class.java) {
                        if (null == tDatabaseHelper) {
                            // init, and so createTables, has already run before db is assigned
                            // here; the instance is published only once its db is open.
                            tDatabaseHelper = TDatabaseTools().also { it.db = SQLiteDatabase.openOrCreateDatabase(DB_PATH,null) }
                        }
                    }
                }
                return tDatabaseHelper!!
            }
    }

    init {
        createTables()
    }

    private fun createTables(){
    }
}
