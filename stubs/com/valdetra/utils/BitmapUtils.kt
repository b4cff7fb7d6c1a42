// Replacement of the utils library's bitmap helpers.
package com.valdetra.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object BitmapUtils {
    /** a new bitmap of the drawable at its intrinsic size (its bounds' size when it has none) */
    fun drawable2Bitmap(d: Drawable): Bitmap {
        val w = d.intrinsicWidth.takeIf { it > 0 } ?: max(d.bounds.width(), 1)
        val h = d.intrinsicHeight.takeIf { it > 0 } ?: max(d.bounds.height(), 1)
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val old = d.copyBounds()
        d.setBounds(0, 0, w, h)
        d.draw(Canvas(out))
        d.bounds = old
        return out
    }

    /** a w x h copy of src, scaled to fill, with corners rounded by radius; recycles src when asked */
    fun filletBitmap(src: Bitmap, w: Float, h: Float, radius: Float, recycle: Boolean = false): Bitmap {
        val out = Bitmap.createBitmap(max(w.roundToInt(), 1), max(h.roundToInt(), 1), Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                setLocalMatrix(Matrix().apply { setScale(out.width / src.width.toFloat(), out.height / src.height.toFloat()) })
            }
        }
        Canvas(out).drawRoundRect(RectF(0f, 0f, out.width.toFloat(), out.height.toFloat()), radius, radius, paint)
        if (recycle && src !== out) src.recycle()
        return out
    }

    /** src scaled to fit w x h, keeping its proportions */
    fun scaleNotDeform(src: Bitmap, w: Float, h: Float): Bitmap? {
        if (src.width <= 0 || src.height <= 0) return null
        val s = min(w / src.width, h / src.height)
        return Bitmap.createScaledBitmap(src, max((src.width * s).roundToInt(), 1), max((src.height * s).roundToInt(), 1), true)
    }

    fun loadBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** a w x h bitmap painted with the shader */
    fun createBitmap(w: Float, h: Float, shader: Shader): Bitmap =
        Bitmap.createBitmap(max(w.roundToInt(), 1), max(h.roundToInt(), 1), Bitmap.Config.ARGB_8888).also {
            Canvas(it).drawPaint(Paint().apply { this.shader = shader })
        }
}
