/*
 * An icon entry identified by its package name. It carries an optional message, a drawable
 * resource and a launch callback. As a DrawableSkinAttr, it applies a replacement drawable to an
 * ImageView.
 */
package com.valdetra.launcher2.style

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import java.util.function.Consumer
import qin.skin.item.attr.base.DrawableSkinAttr

class Func(val pkg: String, var msg: String? = null, resName: String, var drawable: Int, var mLaunchCallback: Consumer<Context>) : DrawableSkinAttr(resName, drawable) {

    /**
     * Equality and the hash both depend only on pkg. Two Funcs for the same package with different
     * messages or icons count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Func) {
            other.pkg == pkg
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return "Func:$pkg".hashCode()
    }

    override fun apply(view: View, newDrawable: Drawable) {
        // Views that are not ImageViews are left unchanged.
        when (view) {
            is ImageView -> {
                view.setImageDrawable(newDrawable)
            }
        }
    }

}
