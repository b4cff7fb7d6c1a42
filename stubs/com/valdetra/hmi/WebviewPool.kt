// Stand-in for the web HMI library's web-view pool: keeps one BridgeWebView made ahead, so the first window opens fast.
package com.valdetra.hmi

import android.content.Context

class WebviewPool private constructor(private val context: Context) {
    private var spare: BridgeWebView? = BridgeWebView(context)

    /** the spare web view, or a new one */
    fun obtain(): BridgeWebView = spare?.also { spare = null } ?: BridgeWebView(context)

    companion object {
        private var me: WebviewPool? = null

        @JvmStatic
        fun getMe(context: Context): WebviewPool =
            me?.takeIf { it.context == context.applicationContext } ?: WebviewPool(context.applicationContext).also { me = it }
    }
}
