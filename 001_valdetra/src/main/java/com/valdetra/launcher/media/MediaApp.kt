/*
 * Holds the followed session's package name, label and icon; isValid is false for the empty
 * default.
 */
package com.valdetra.launcher.media

import android.graphics.drawable.Drawable

/**
 * The app that owns the followed media session; an empty package means none.
 */
class MediaApp(val packageName: String = "", val appTitle: CharSequence? = null, val appIcon: Drawable? = null) {
    fun isValid() = packageName.isNotEmpty()
}
