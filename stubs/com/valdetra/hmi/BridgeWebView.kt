// Stand-in for the web HMI library's web view: the page posts with hmi.postMessage(event, value); the app calls the page's onHmiMessage(event, value).
package com.valdetra.hmi

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class BridgeWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        webViewClient = WebViewClient()
        val main = Handler(Looper.getMainLooper())
        addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(event: String?, value: String?) {
                main.post { InfoManager.getManager().dispatch(this@BridgeWebView, Info(event, value)) }
            }
        }, "hmi")
    }

    /** loads the page at url */
    fun loadData(url: String) = loadUrl(url)

    fun sendMessage2JsScript(event: String, value: String) = sendMessage2JsScript(event, value) {}

    /** calls the page's onHmiMessage(event, value); callback gets its result */
    fun sendMessage2JsScript(event: String, value: String, callback: (String?) -> Unit) =
        evaluateJavascript("window.onHmiMessage && onHmiMessage(${JSONObject.quote(event)}, ${JSONObject.quote(value)})") { callback(it) }
}
