// Replaces the outside library class syu.utils.SystemUiHider: hides the status and navigation bars over a view.
package syu.utils

import android.view.View

@Suppress("DEPRECATION")
class SystemUiHider(private val view: View) {
    fun setup() {
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    fun clear() {
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }
}
