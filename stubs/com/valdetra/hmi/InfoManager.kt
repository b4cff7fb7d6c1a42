// Stand-in for the web HMI library's message router: hands each page message to the receivers registered for its web view.
package com.valdetra.hmi

import android.util.Log

class InfoManager private constructor() {
    interface JsInfoReceiver {
        fun onReceive(info: Info)
    }

    private val receivers = mutableMapOf<BridgeWebView, MutableList<JsInfoReceiver>>()

    fun registerJsInfoReceiver(web: BridgeWebView, receiver: JsInfoReceiver) {
        val list = receivers.getOrPut(web) { mutableListOf() }
        if (receiver !in list) list += receiver
    }

    fun unregisterJsInfoReceiver(web: BridgeWebView, receiver: JsInfoReceiver) {
        receivers[web]?.remove(receiver)
    }

    fun dispatch(web: BridgeWebView, info: Info) {
        Log.i("InfoManager", "page: $info")
        receivers[web]?.toList()?.forEach { it.onReceive(info) }
    }

    companion object {
        private val me by lazy { InfoManager() }

        @JvmStatic
        fun getManager(): InfoManager = me
    }
}
