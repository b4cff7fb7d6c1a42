/*
 * Logs at info level under a fixed tag, gated by a constant flag.
 */
package com.valdetra.launcher2

import android.util.Log

class LogUtil {
    companion object {
        private val showLog = true
        fun lijun(log: String) {
            if (showLog) {
                Log.i("lijun", log)
            }
        }
    }


}
