/*
 * Shows a small skin-picker dialog with three radio options placed near a given screen point, and
 * applies the chosen skin. On view creation it reads the stored choice from a persistent system
 * property and checks the matching button before attaching the listener. When a button is picked,
 * the listener switches the skin through SkinCore, refreshes the launcher model, writes the choice
 * back to the same property and closes the dialog. onStart makes the window transparent and
 * undimmed, then pins it to a top-left gravity using the x and y from the arguments.
 */
package com.valdetra.launcher.style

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

class ThemeDialog() :
    DialogFragment(R.layout.auto_style_theme_dialog) {
    // x and y are kept in the arguments, so a dialog restored after recreation keeps its place.
    constructor(x: Int, y: Int) : this() {
        arguments = Bundle().apply { putInt("x", x); putInt("y", y) }
    }
    /**
     * Both coordinates are read from the arguments on every access, and requireArguments() throws
     * if the dialog was made with the no-arg constructor and never given arguments.
     */
    val x: Int get() = requireArguments().getInt("x")
    val y: Int get() = requireArguments().getInt("y")
    /**
     * Holds 0, 1 or 2, matching rb_theme_0..2 and the value stored in persist.lsec.themetype.
     */
    var themetype = 0
    var mRGTheme: RadioGroup? = null

    private val wallpaperManager by lazy {
        WallpaperManager.getInstance(LauncherApplication.me)
    }

    /**
     * The steps run in a fixed order: switch the skin, refresh the model, persist the choice, then
     * dismiss. An unmatched checkedId leaves themetype unchanged but still refreshes and rewrites
     * it.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
        when (checkedId) {
            R.id.rb_theme_0 -> {
                // default
                themetype = 0
                // Option 0 calls clear() instead of loading a skin path.
                SkinCore.skinCore().clear()
            }

            R.id.rb_theme_1 -> {
                themetype = 1
                SkinCore.skinCore().setupNewSkin(LauncherApplication.me.skin01Path)
            }

            R.id.rb_theme_2 -> {
                themetype = 2
                SkinCore.skinCore().setupNewSkin(LauncherApplication.me.skin02Path)
            }
        }
        // update View
        LauncherApplication.me.mLauncherModel.update()
        // 保存选择
        Utils.writeSystemProperties("persist.lsec.themetype", themetype.toString())
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRGTheme = requireView().findViewById<RadioGroup>(R.id.rg_theme)
        // Any stored value other than 1 or 2, including a missing one, selects rb_theme_0.
        themetype = Utils.getPropForInt("persist.lsec.themetype", 0)
        val checkId = when (themetype) {
            1 -> R.id.rb_theme_1
            2 -> R.id.rb_theme_2
            else -> R.id.rb_theme_0
        }
        // Checked before the listener is set, so showing the stored choice does not apply it again.
        mRGTheme?.check(checkId)
        if (mRGTheme != null) {
            mRGTheme!!.setOnCheckedChangeListener(mOnCheckedChangeListener)
        }
    }

    override fun onStart() {
        dialog?.apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0f)
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            val layoutParams = window!!.attributes
            val width = resources.getDimension(R.dimen.style_theme_width)
            val height = resources.getDimension(R.dimen.style_theme_height)
            Log.e("Home", "-------width: $width   x: $x  y: $y")
            layoutParams.gravity = Gravity.LEFT or Gravity.TOP
            // The dialog's right edge sits 20 px left of x. For example, x = 800 and width = 300
            // gives 800 - 300 - 20 = 480.
            layoutParams.x = (x - width).toInt() - 20
            layoutParams.y = y - 22
            window!!.attributes = layoutParams
            window!!.setLayout(width.toInt(), height.toInt())
        }
        super.onStart()
    }
}
