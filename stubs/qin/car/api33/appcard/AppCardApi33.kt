// Stands in for qin.car.api33.appcard.AppCardApi33, the platform's app card that embeds another app's task: it records and shows which app the card holds.
package qin.car.api33.appcard

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import qin.utils.Utils
import syu.base.BaseFragment
import syu.base.PipWindow

open class AppCardApi33 : BaseFragment(), PipWindow {
    /** The app the card holds (package, class); null until one is put in. */
    var windowPkg: String? = null
    var windowCls: String? = null
    var windowShowing = false
    private var card: TextView? = null
    private var overlay: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = object : FrameLayout(inflater.context) {
            override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
                super.onWindowFocusChanged(hasWindowFocus)
                onFocusChanged(hasWindowFocus)
            }
        }
        card = TextView(inflater.context).apply { gravity = Gravity.CENTER }
        root.addView(card, FrameLayout.LayoutParams(-1, -1))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        card?.isClickable = needTouchEvent()
        windowPkg?.let { replaceForWindow(it, windowCls ?: "") }
    }

    override fun onDestroyView() {
        card = null
        overlay = null
        super.onDestroyView()
    }

    /** Layout of the overlay that lists the apps for the card; 0 for none. */
    open fun overlayWindow(): Int = 0

    open fun expandAvailableApps() {
        val root = view as? ViewGroup ?: return
        if (overlay == null && overlayWindow() != 0) {
            overlay = FrameLayout(root.context).apply { id = com.android.wm.shell.R.id.overlay_window }
            layoutInflater.inflate(overlayWindow(), overlay, true)
            root.addView(overlay, FrameLayout.LayoutParams(-1, -1))
        }
        overlay?.visibility = View.VISIBLE
    }

    fun closeAvailableApps() {
        overlay?.visibility = View.GONE
    }

    /** The card's default app: the package of the property persist.launcher.embedded_pkg. */
    fun defLaunchApp(): String = Utils.getProp("persist.launcher.embedded_pkg", "")

    /** The class of the default app; "" for its launch activity. */
    fun defCalzz(): String = ""

    /** Told when the window holding the card gains or loses focus. */
    open fun onFocusChanged(hasFocus: Boolean) {
        Log.i(TAG, "onFocusChanged $hasFocus")
    }

    /** Whether touches on the card go to the app in it. */
    open fun needTouchEvent(): Boolean = true

    override fun onShowWindow() {
        windowShowing = true
        Log.i(TAG, "onShowWindow $windowPkg")
    }

    override fun onHideWindow() {
        windowShowing = false
        Log.i(TAG, "onHideWindow $windowPkg")
    }

    override fun replaceForWindow(pkg: String, cls: String) {
        Log.i(TAG, "replaceForWindow $pkg/$cls")
        windowPkg = pkg
        windowCls = cls
        val pm = context?.packageManager ?: return
        card?.text = runCatching { pm.getApplicationInfo(pkg, 0).loadLabel(pm) }.getOrDefault(pkg)
    }

    companion object {
        private const val TAG = "AppCardApi33"
    }
}
