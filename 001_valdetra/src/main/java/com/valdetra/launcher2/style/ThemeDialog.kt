/*
 * Shows a theme picker as a transparent, undimmed dialog placed next to the screen point (x, y).
 * On view creation it checks the button for the theme type stored in a system property, and only
 * then attaches the change listener. Picking a button applies or clears the skin, refreshes the
 * launcher model, stores the new type and closes the dialog. onStart sizes and positions the
 * window before the base class shows it.
 */
package com.valdetra.launcher2.style

import android.app.WallpaperManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import qin.skin.SkinCore
import qin.utils.Utils

class ThemeDialog(val x: Int, val y: Int) :
    DialogFragment(R.layout.auto_style_theme_dialog) {
    /**
     * Stays null until onViewCreated looks it up.
     */
    var mRGTheme: RadioGroup? = null

    private val wallpaperManager: WallpaperManager by lazy {
        WallpaperManager.getInstance(LauncherApplication.me)
    }

    var themetype: Int = 0

    /**
     * Theme 0 clears the skin; 1 and 2 load the skin at skin01Path or skin02Path. An unmatched id keeps the
     * previous themetype but still updates, persists and dismisses.
     */
    private val mOnCheckedChangeListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_theme_0) {
                themetype = 0
                SkinCore.skinCore().clear()
            } else if (checkedId == R.id.rb_theme_1) {
                themetype = 1
                SkinCore.skinCore().setupNewSkin(LauncherApplication.me.skin01Path)
            } else if (checkedId == R.id.rb_theme_2) {
                themetype = 2
                SkinCore.skinCore().setupNewSkin(LauncherApplication.me.skin02Path)
            }
            // Runs for every selection, after the skin has been set up or cleared.
            LauncherApplication.me.mLauncherModel.update()
            // The type is stored as a decimal string and read back by getPropForInt the next time
            // the dialog opens.
            Utils.writeSystemProperties("persist.lsec.themetype", themetype.toString())
            dismiss()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRGTheme = requireView().findViewById(R.id.rg_theme)
        // Types outside 0..2 map to rb_theme_0. The stored choice is checked before the listener
        // is set, so showing it applies and dismisses nothing.
        themetype =
            Utils.getPropForInt("persist.lsec.themetype", 0)
        mRGTheme?.check(when (themetype) {
            0 -> {
                R.id.rb_theme_0
            }
            1 -> {
                R.id.rb_theme_1
            }
            2 -> {
                R.id.rb_theme_2
            }
            else -> {
                R.id.rb_theme_0
            }
        })
        mRGTheme?.setOnCheckedChangeListener(mOnCheckedChangeListener)
    }

    override fun onStart() {
        dialog?.apply {
            val window = dialog?.window
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0f) // 背景阴影透明
            val dm = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(dm)
            val lp = this.window!!.attributes
            val width = resources.getDimension(R.dimen.style_theme_width)
            val height = resources.getDimension(R.dimen.style_theme_height)
            Log.e("Home", "-------width: $width   x: $x  y: $y")
            // With top-left gravity, lp.x and lp.y act as offsets from the top-left corner.
            lp.gravity = Gravity.TOP or Gravity.LEFT
            // Puts the dialog's right edge 20 px left of x; for example, x 1000 with a 400 px
            // width gives lp.x 580.
            lp.x = (x - width).toInt() - 20
            // Puts the top edge 22 px above y.
            lp.y = (y - 22)
            this.window!!.attributes = lp
            this.window!!.setLayout(
                width.toInt(),
                height.toInt()
            )
        }
        super.onStart()
    }
}
