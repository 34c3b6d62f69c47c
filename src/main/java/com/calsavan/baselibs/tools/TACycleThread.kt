package com.calsavan.baselibs.tools

abstract class TACycleThread : Thread() {
    abstract fun doFunc()

    // Set before start, so a stop asked for before run begins holds; volatile, so the worker sees it.
    @Volatile
    private var isRunning = true

    override fun run() {
        super.run()
        // Loops until onTDestory clears the flag; exceptions from doFunc are logged and the loop
        // continues.
        while (isRunning) {
            try {
                doFunc()
            } catch (e: Exception) {
                TTools.javaErr(e)
            }
        }
    }

    fun onTDestory() {
        isRunning = false
        try {
            join(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

}
