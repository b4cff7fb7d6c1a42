// Replaces the outside library class syu.base.BaseFragment: a Fragment with a main-thread handler and child helpers.
package syu.base

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class BaseFragment : Fragment {
    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    @get:JvmName("mH")
    val mH: Handler? = Handler(Looper.getMainLooper())
    val mh: Handler? get() = mH
    fun getMH(): Handler? = mH

    open fun onBackPressed(): Boolean = false

    fun replayContent(containerId: Int, fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    fun setFragmentManagerObserver(fm: FragmentManager, action: String, block: () -> Unit) {
        fm.setFragmentResultListener(action, this) { _, _ -> block() }
    }

    @JvmName("setFragmentManagerObserverExt")
    fun FragmentManager.setFragmentManagerObserver(action: String, block: () -> Unit) =
        setFragmentManagerObserver(this, action, block)
}
