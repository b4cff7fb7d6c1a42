// Replaces qin.widgets.meter.adapter.RoundLevelAdapter of the widget library: a round gauge of ticks 0..240000 over 270 degrees, drawn as a level arc of the bitmap or as the bitmap turned like a pointer.
package qin.widgets.meter.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import qin.widgets.meter.Meter

/** startVal is the pointer's turn at tick 0 from straight up, in degrees clockwise. */
class RoundLevelAdapter(val isLevel: Boolean, bitmap: Bitmap) : Meter.MeterAdapter(-135, 270, 0, 240000) {
    var mBitmap: Bitmap = bitmap
        set(value) {
            field = value
            notifyChanged()
        }

    override fun drawDial(canvas: Canvas) {}

    override fun drawTick(canvas: Canvas, offset: Int) {
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        val scale = minOf(w / mBitmap.width, h / mBitmap.height)
        val bw = mBitmap.width * scale
        val bh = mBitmap.height * scale
        val dst = RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2)
        val angle = sweepAngleOf(offset)
        canvas.save()
        if (isLevel) {
            // the part of the bitmap inside the pie from the start of the dial to the tick
            canvas.clipPath(Path().apply {
                moveTo(w / 2, h / 2)
                arcTo(RectF(-w, -h, 2 * w, 2 * h), startVal - 90f, angle)
                close()
            })
        } else {
            canvas.rotate(startVal + angle, w / 2, h / 2)
        }
        canvas.drawBitmap(mBitmap, null, dst, null)
        canvas.restore()
    }
}
