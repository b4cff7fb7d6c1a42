/*
 * Pairs a wallpaper title with its small variant name, so "sea" becomes "sea_small".
 */
package com.valdetra.launcher2.style

class WallpaperData(val title: String) {
    val smallTitle: String = "${title}_small"
}
