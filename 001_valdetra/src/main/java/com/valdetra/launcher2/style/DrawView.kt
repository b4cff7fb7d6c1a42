/*
 * Draws a two-colour gradient line across the vertical middle of the view, then fills the lower
 * half with the same left-to-right colours, fading out toward the bottom edge. All work happens in
 * onDraw, which reuses one Paint and swaps its shader between the line and the fill. Nothing is
 * drawn until the view has a positive width and height.
 */
package com.valdetra.launcher2.style

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class DrawView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val paint = Paint()
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Returns before any drawing while the view has no positive size.
        if (width <= 0 || height <= 0) {
            return
        }

        val path = Path()
        path.moveTo(0f, height / 2f)
        path.lineTo(width.toFloat(), height / 2f)


        // Gradient line across the vertical middle
        val lineShader = LinearGradient(
                0f,
                height / 2f - 1f,
                width.toFloat(),
                height / 2f + 1f,
                Color.parseColor("#4CAF50"),
                Color.parseColor("#9C27B0"),
                Shader.TileMode.MIRROR
        )
        // The line gradient runs from (0, height/2 - 1) to (width, height/2 + 1). Along this
        // 2-pixel stroke, the colour therefore changes with x.
        paint.strokeWidth = 2f
        paint.shader = lineShader
        canvas.drawLines(
                floatArrayOf(
                        0f,
                        height / 2f,
                        width.toFloat(),
                        height / 2f
                ),
                paint
        )



        // Fill below the line: horizontal color gradient multiplied by a vertical fade-out
        val xLinerShader = LinearGradient(
                0f,
                0f,
                width.toFloat(),
                0f,
                Color.parseColor("#4CAF50"),
                Color.parseColor("#9C27B0"),
                Shader.TileMode.CLAMP
        )
        // Vertical fade from half height to the bottom edge, going from semi-transparent white to
        // fully transparent. It runs only over the filled region.
        val yLinerShader = LinearGradient(
                0f,
                height / 2f,
                0f,
                height.toFloat(),
                Color.parseColor("#6FFFFFFF"),
                Color.parseColor("#00000000"),
                Shader.TileMode.CLAMP
        )
        // MULTIPLY multiplies the two shaders per pixel. The opaque horizontal colour takes the
        // fade's alpha, so the fill is faint green-to-purple at the line and transparent at the
        // bottom.
        val composeShader = ComposeShader(xLinerShader, yLinerShader, PorterDuff.Mode.MULTIPLY)

        // The fill polygon is the rectangle from the middle line to the bottom edge: (0,h/2),
        // (w,h/2), (w,h), (0,h).
        val fillPath = Path()
        fillPath.moveTo(0f, height / 2f)
        path.moveTo(width / 2f, height * 2 / 3f)
        fillPath.lineTo(width.toFloat(), height / 2f)
        fillPath.lineTo(width.toFloat(), height.toFloat())
        fillPath.lineTo(0f, height.toFloat())
        fillPath.close()

        // The Paint keeps its default fill style, so drawPath fills the polygon. The stroke width
        // set earlier only affected drawLines.
        paint.shader = composeShader
        canvas.drawPath(fillPath, paint)
    }
}
