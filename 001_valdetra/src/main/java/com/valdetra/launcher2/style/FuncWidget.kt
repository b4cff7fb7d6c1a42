/*
 * Holds one function entry, which is a package name, an optional message, an icon resource id and
 * a launch callback; identity depends on the package alone.
 */
package com.valdetra.launcher2.style

import android.content.Context

import java.util.function.Consumer

class FuncWidget(val pkg: String, var msg: String? = null, var drawable: Int, var mLaunchCallback: Consumer<Context>) {

    /**
     * Two FuncWidgets with the same pkg are equal even if their message, icon or callback differ;
     * any other type falls back to reference equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other is FuncWidget) {
            return other.pkg == pkg
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return "Func:$pkg".hashCode()
    }
}
