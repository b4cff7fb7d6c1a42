// Replacement of the crash reporter: logs an uncaught exception, then hands it on to the previous handler.
package com.valdetra.crash

import android.content.Context
import android.util.Log

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private val next = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e("CrashHandler", "uncaught in ${t.name}", e)
        next?.uncaughtException(t, e)
    }

    companion object {
        private var me: CrashHandler? = null

        @JvmStatic
        fun getInstance(context: Context): CrashHandler =
            me ?: CrashHandler().also { me = it; Thread.setDefaultUncaughtExceptionHandler(it) }
    }
}
