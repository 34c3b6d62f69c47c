/*
 * Checks that the application installs CrashHandler as the default uncaught-exception handler only
 * when TGlobalData.isTest is set. It also checks that an uncaught throw then leaves a crash log
 * with version, device and exception details and ends the process. The security manager turns the
 * exit into an exception so the JVM survives. The finally block restores the handler, the flag and
 * the manager before the log is read.
 */
package com.calsavan.driver

import android.os.Environment
import com.calsavan.baselibs.crash.CrashHandler
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.driver.util.TGlobalData
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowProcess
import java.io.File

/** J30: with TGlobalData.isTest the application installs CrashHandler, which logs an uncaught crash. */
@RunWith(RobolectricTestRunner::class)
class TCrashLogTest {

    @Test
    fun uncaughtExceptionWritesCrashLog() {
        // The crash log goes to external storage, so the storage must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // the handler ends the process after the log; keep this JVM alive
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            RuntimeEnvironment.getApplication().onCreate()
            assertSame(before, Thread.getDefaultUncaughtExceptionHandler()) // not a test build: no handler
            TGlobalData.isTest = true
            RuntimeEnvironment.getApplication().onCreate()
            assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler())
            // The exception escapes this thread, so the installed handler writes the log; join
            // waits for that before the checks.
            Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        } finally {
            System.setSecurityManager(null)
            Thread.setDefaultUncaughtExceptionHandler(before)
            TGlobalData.isTest = false
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        // single fails if no file, or more than one, matches the crash-log name.
        val log = File(TSysGlobalData.SD_CRACH_PATH).listFiles()!!.single { it.name.matches(Regex("crash-.*\\.log")) }.readText()
        for (s in listOf("versionName=1.48", "versionCode=28", "MODEL=", "IllegalStateException: boom")) assertTrue(s, log.contains(s))
    }
}
