/*
 * Fragment-switching and skin-lookup helpers shared by the home pages.
 */
package com.valdetra.launcher.utils

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valdetra.launcher2.R
import com.valdetra.launcher2.views.SkinHelper

/**
 * Shows [to] in the container, fading from the fragment shown there; nothing happens when it is
 * already shown.
 */
fun changeFragment(fm: FragmentManager, containerId: Int, from: Fragment?, to: Fragment) {
    // Compares identity, so a new instance of the fragment already shown still replaces it.
    if (from === to) return
    // Commits even after the activity saved its state, where a plain commit would throw; such a
    // change can be lost on recreation.
    fm.beginTransaction().setCustomAnimations(R.anim.fade_enter, R.anim.fade_exit)
        .replace(containerId, to).commitAllowingStateLoss()
}

/** The skin's drawable of that name, else the app's own. */
fun getSkinDrawable(name: String): Drawable? = SkinHelper().getDrawable(name)
