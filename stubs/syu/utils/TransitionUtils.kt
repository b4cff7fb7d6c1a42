// Replaces the outside library class syu.utils.TransitionUtils: swaps fragments with custom animations.
package syu.utils

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment

object TransitionUtils {
    fun startFragmentWithAnimator(from: Fragment, to: Fragment, @AnimRes enter: Int, @AnimRes exit: Int) {
        from.parentFragmentManager.beginTransaction()
            .setCustomAnimations(enter, exit)
            .replace(from.id, to)
            .commitAllowingStateLoss()
    }
}
