/*
 * A home page fragment whose one button controls picture-in-picture, driven by two shared flags in
 * StyleModel: pipWindowShowing and pipOverlayShowing. A click either opens the window or toggles
 * the overlay. Two observers then redraw the button icon from both flags, so the icon follows the
 * flags even when they are changed elsewhere. The app icon asks the pager in StyleHost's companion
 * field to move to page 2.
 */
package com.valdetra.launcher2.style

import android.app.AlarmManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.module.main.MainModel
import java.util.Calendar
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment
import syu.utils.SystemUiHider

class StyleHome : BaseFragment(R.layout.auto_style_host_home) {

  val mainModel by lazy { LauncherApplication.me.viewModelProvider.get(MainModel::class.java) }
  val mSkinCore by lazy { SkinCore.skinCore() }
  var pipAppsBtn: ImageView? = null
  var systemUiHider: SystemUiHider? = null

  /**
   * Only ImageViews take the new drawable; any other view passed to apply is left as it is.
   */
  val mSkinAttr: DrawableSkinAttr = object : DrawableSkinAttr("icon_style_pip_apps", R.drawable.icon_style_pip_apps) {
    override fun apply(view: View, newDrawable: Drawable) {
      when (view) {
        is ImageView -> {
          view.setImageDrawable(newDrawable)
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    systemUiHider = SystemUiHider(view)
    pipAppsBtn = view.findViewById(R.id.pip_apps_button)

    pipAppsBtn?.setOnClickListener {

      // A null value counts as not false, so before the window flag is ever set a click toggles
      // the overlay instead of opening the window.
      if (StyleModel.pipWindowShowing.value == false) {
        StyleModel.pipWindowShowing.postValue(true)
      } else {
        // A null overlay flag is treated as off, so the first toggle turns it on.
        StyleModel.pipOverlayShowing.postValue(StyleModel.pipOverlayShowing.value != true)
      }
    }

    // postValue delivers later on the main thread, so the icon changes on this callback, not on
    // the click.
    StyleModel.pipWindowShowing.observe(viewLifecycleOwner) {

      if (it) {
        if (StyleModel.pipOverlayShowing.value == true) {
          // While the window shows, the icon tells whether the overlay is expanded; with the
          // window hidden it falls back to the media icon.
          mSkinAttr.setAttr("icon_style_pip_apps_expanded", R.drawable.icon_style_pip_apps_expanded)
        } else {
          mSkinAttr.setAttr("icon_style_pip_apps", R.drawable.icon_style_pip_apps)
        }

        pipAppsBtn?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
      } else {
        mSkinAttr.setAttr("icon_style_pip_media", R.drawable.icon_style_pip_media)
        pipAppsBtn?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
      }
    }

    StyleModel.pipOverlayShowing.observe(viewLifecycleOwner) {
      if (StyleModel.pipWindowShowing.value == true) {
        // This path sets the bundled drawable directly rather than going through the skin
        // attribute.
        pipAppsBtn?.setImageResource(if (it) R.drawable.icon_style_pip_apps_expanded else R.drawable.icon_style_pip_apps)
      }
    }

    view.findViewById<View>(R.id.iv_app)?.setOnClickListener {
      StyleHost.viewPage?.setCurrentItem(2, false)
    }

  }

  /**
   * Each run sets the system clock to now plus ten minutes, then reposts itself 10000 ms later;
   * removing it first keeps a single pending copy on the handler.
   */
  var fixTime: Runnable = object : Runnable {
    override fun run() {

      val calendar = Calendar.getInstance()
      calendar.add(Calendar.MINUTE, 10)

      Log.e("Jme3", " =====>>>> set Time !!!")

      val alarmManager = this@StyleHome.requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
      alarmManager.setTime(calendar.time.time)
      getMH()?.removeCallbacks(this)
      getMH()?.postDelayed(this, 10000L)
    }
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onPause() {
    super.onPause()
  }
}
