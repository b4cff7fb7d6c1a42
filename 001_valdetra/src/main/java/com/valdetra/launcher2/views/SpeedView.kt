/*
 * Draws a non-negative integer speed as a row of digit images, one ImageView per decimal digit.
 * Each image comes from a skin drawable named prefix plus the digit, and the ten drawables are
 * cached in numImages by digit. The view registers itself as a skin listener, so apply() reloads
 * the ten drawables and redraws the current speed. Before any speed is set, it shows a single
 * zero.
 */
package com.valdetra.launcher2.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.valdetra.launcher2.R

class SpeedView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle), SkinHelper.SkinListener {
    private val numImages: MutableList<Drawable> = ArrayList()
    lateinit var prefix: String

    var speed: Int = 0
    set(value) {
        // Negative values are ignored and the previous speed is kept.
        if(value > -1) {
            field = value
            showSpeedDigits()
            invalidate()
        }
    }

    init {
        orientation = LinearLayout.HORIZONTAL

        register(this)

        val a = context?.obtainStyledAttributes(attrs, R.styleable.SpeedView)
        // prefix
        prefix = a?.getString(R.styleable.SpeedView_prefix) ?: "speed_"
        a?.recycle()

        // 获得图片
        for (i in 0..9) {
            val drawable = getSkinDrawable("$prefix$i")
            // The !! throws during construction if any of the ten digit drawables is missing.
            numImages.add(drawable!!)
        }
        val imageView = ImageView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            setImageDrawable(numImages[0])
        }
        addView(imageView)
    }


    private fun showSpeedDigits() {
        // The row is rebuilt from scratch each time, so the view count always equals the digit
        // count.
        removeAllViews()
        // For example, speed 120 becomes [1, 2, 0] and yields three images. A non-digit character
        // would map to null and fall back to 0.
        val digits = speed.toString().toCharArray().map {
            it.toString().toIntOrNull()
        }
        for (digit in digits) {
            ImageView(context).apply {
                layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                setImageDrawable(numImages.getOrNull(digit ?: 0))
            }.also { addView(it) }
        }
    }

    override fun apply() {
        // The list is cleared first, so after the reload it again holds exactly ten drawables with
        // the index equal to the digit.
        numImages.clear()
        for (i in 0..9) {
            val drawable = getSkinDrawable("$prefix$i")
            numImages.add(drawable!!)
        }
        showSpeedDigits()
        invalidate()
    }
}
