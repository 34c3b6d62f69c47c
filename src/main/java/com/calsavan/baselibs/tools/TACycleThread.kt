package com.calsavan.baselibs.tools

abstract class TACycleThread : Thread() {
    abstract fun doFunc()

    private var isRunning = false

    override fun run() {
        super.run()
        isRunning = true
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
