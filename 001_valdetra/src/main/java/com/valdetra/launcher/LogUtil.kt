package com.valdetra.launcher

import android.util.Log

class LogUtil {

    companion object {

        private val showLog = true

        /**
         * Logs at info level under a fixed tag, only while showLog is true.
         */
        fun lijun(log : String){
            if(showLog) {
                Log.i("lijun", log)
            }
        }
    }
}
