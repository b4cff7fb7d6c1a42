package com.valdetra.launcher2.style

class WallpaperData(title: String) {
    val title: String = title
    /**
     * For title "sea" this is "sea_small".
     */
    val smallTitle: String = "${title}_small"
}
