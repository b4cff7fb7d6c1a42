package com.valdetra.launcher.style

import android.content.Context

import java.util.function.Consumer

class FuncWidget(
    val pkg: String,
    var msg: String? = null,
    var drawable: Int,
    var mLaunchCallback: Consumer<Context>,
) {
    /**
     * Equality uses only pkg, so items that differ in msg, drawable or callback still match.
     * hashCode likewise hashes only the package.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is FuncWidget) {
            other.pkg == pkg
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        return "Func:$pkg".hashCode()
    }
}
