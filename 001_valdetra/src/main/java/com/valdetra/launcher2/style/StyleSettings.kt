/*
 * A settings page with a switch and a title. The switch mirrors and writes the shared
 * mTripAutoPager value. Tapping the title opens the fragment placed in the fragment field, using a
 * fade transition.
 */
package com.valdetra.launcher2.style

import android.os.Bundle
import android.view.View
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.valdetra.launcher2.AppViewModel
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import syu.base.BaseFragment
import syu.utils.TransitionUtils

class StyleSettings : BaseFragment(R.layout.auto_style_host_info_settings) {
    /**
     * A caller sets this field. While it is null, tapping the title does nothing.
     */
    var fragment: Fragment? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Switch>(R.id.style_settings_auto)?.let {
            // A null value counts as on, so only an explicit false unchecks the switch.
            it.isChecked = appModel.mTripAutoPager.value != false
            it.setOnCheckedChangeListener { _, isChecked ->
                appModel.mTripAutoPager.postValue(isChecked)
            }
        }
        view.findViewById<View>(R.id.style_settings_title).setOnClickListener {
            if (fragment != null) {
                TransitionUtils.startFragmentWithAnimator(this@StyleSettings, fragment!!, R.anim.fade_enter, R.anim.fade_exit)
            }
        }
    }

    /**
     * Resolved on first use.
     */
    private val appModel: AppViewModel by lazy {
        // The model comes from the application's provider, so every fragment sees the same
        // mTripAutoPager.
        LauncherApplication.me.viewModelProvider[AppViewModel::class.java]
    }
}
