// Stand-in for the web HMI library's window: a fragment showing a BridgeWebView (mWebView) that receives the page's messages.
package com.valdetra.hmi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import syu.base.BaseFragment

abstract class BaseHmiWindow : BaseFragment(), InfoManager.JsInfoReceiver {
    var mWebView: BridgeWebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = mWebView ?: WebviewPool.getMe(requireContext()).obtain().also { mWebView = it }
        (web.parent as? ViewGroup)?.removeView(web)
        return web
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView?.destroy()
        mWebView = null
    }

    abstract override fun onReceive(info: Info)
}
