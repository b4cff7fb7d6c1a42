// Replacement of the media app's file helpers: the unknown-tag marker and the cover-handler contract.
package com.valdetra.media

import android.graphics.Bitmap

object MediaFiles {
    /** tag value of an unknown artist or title (as in MediaStore) */
    const val UNKNOWN = "<unknown>"

    interface CoverHandler {
        fun handleAudioCover(bitmap: Bitmap): Bitmap?
        fun handleVideoCover(bitmap: Bitmap): Bitmap?
        fun removeWith(dirPath: String)
        fun loadedCover(path: String, bitmapString: String?, bitmap: Bitmap?)
    }
}
