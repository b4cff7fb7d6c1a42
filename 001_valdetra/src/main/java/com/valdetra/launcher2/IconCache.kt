/*
 * Caches cover bitmaps keyed by media file path, and as a MediaFiles.CoverHandler it also accepts
 * covers pushed in through loadedCover and drops them by directory through removeWith. On a miss,
 * get reads the cover with MediaMetadataRetriever and stores the result even when it is null,
 * giving such entries a fallback icon index that getIconId returns. The map is guarded by the
 * instance lock, so lookups, inserts and removals from different threads do not interleave.
 */
package com.valdetra.launcher2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.util.Log
import com.valdetra.media.MediaFiles
import com.valdetra.utils.BitmapUtils
import kotlin.random.Random

class IconCache: MediaFiles.CoverHandler {
    private val CNT = 10
    private var lastId = 0
    private val covers = HashMap<String, Cover>()

    fun get(key: String): Bitmap? {
        synchronized(this) {
            Log.e("music"," get 00 ---------------->>  "+key)
            // A missing key is created only once; null results are cached too, so a path without
            // artwork is not read again.
            if (!covers.containsKey(key)) {
                synchronized(this) {
                    val bmp = create(key)
                    val hasCover = bmp != null
                    var iconId = -1
                    // Without a cover, pick a fallback icon index
                    if (!hasCover) {
                        iconId = Random.nextInt(CNT)
                        // Example: lastId 0 and a roll of 3 gives index 4, while a roll equal to
                        // lastId keeps that index; the result always stays within 0 to CNT-1.
                        if (iconId != lastId) {
                            lastId = (iconId + 1) % CNT
                        }
                        iconId = lastId
                    }
                    covers[key] = Cover(key, hasCover, null, bmp, iconId)
                }
            }
            return covers[key]?.bitmap
        }
    }

    @Synchronized
    fun getIconId(key: String): Int? {
        Log.e("music"," getResId "+key + " ---->>  " + covers[key]?.iconId.toString())
        return covers[key]?.iconId
    }

    fun create(key: String): Bitmap? {
        Log.e("music"," create 00 ---------------->>  "+key)
        return createAlbumCover(key)
    }

    data class Cover(
        val source: String,
        var hasCover: Boolean = true,
        var bitmapString: String? = null,
        var bitmap: Bitmap? = null,
        var iconId: Int = 0
    )

    fun createAlbumCover(path: String): Bitmap? {
        var bmp: Bitmap? = null
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        /**
         * A video frame is tried first through handleVideoCover; the embedded picture, through
         * handleAudioCover, is used only when that gives null.
         */
        mmr.getFrameAtTime(-1)?.let { frame ->
            bmp = BitmapUtils.scaleNotDeform(frame, 240f, 240f)?.let { handleVideoCover(it) }
        }
        if (bmp == null) {
            mmr.getEmbeddedPicture()?.let { data ->
                val picture = BitmapFactory.decodeByteArray(data, 0, data.size)
                picture?.let { bmp = handleAudioCover(picture) }
            }
        }

        mmr.close()
        mmr.release()
        return bmp
    }

    override fun handleAudioCover(bitmap: Bitmap): Bitmap? =
        BitmapUtils.filletBitmap(bitmap, 240f, 240f, 12f, false)
    @Synchronized
     override fun handleVideoCover(bitmap: Bitmap): Bitmap? =
        BitmapUtils.filletBitmap(bitmap, 180f, 100f, 12f, false)


    /**
     * Matches keys by substring and recycles the removed bitmaps, so callers must not keep drawing
     * bitmaps they got from get.
     */
    override fun removeWith(dirPath: String) {
        synchronized(this) {
            val iter = covers.entries.iterator()
            while (iter.hasNext()) {
                val entry = iter.next()
                val key = entry.key
                if (key.contains(dirPath)) {
                    val value = entry.value.bitmap
                    if (value != null && !value.isRecycled) {
                        value.recycle()
                    }
                    iter.remove()
                }
            }
        }
    }

    override fun loadedCover(path: String, bitmapString: String?, bitmap: Bitmap?) {
        synchronized(this) {
            // Overwrites any cached entry for the path and uses icon index 0.
            val cover = Cover(path, bitmapString != null || bitmap != null, bitmapString, bitmap, 0)
            covers[path] = cover
        }
    }
}
