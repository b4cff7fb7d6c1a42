/*
 * A compass built on Meter: positions are tenths of a degree, so a bearing of 45.7 becomes tick
 * 450. Dial and pointer drawables come from skin resources by their saved ids, and apply reloads
 * both whenever the skin changes. The adapter draws everything in drawTick, rotating the dial in
 * mode 0 or the pointer in mode 1 about the view centre. updatePosition picks the shorter arc to
 * the target and starts the base class's updateVernier stepping.
 */
package com.valdetra.launcher2.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log

import com.valdetra.launcher2.R

import qin.widgets.meter.Meter

/**
 * 指南针
 *
 */
class CompassView @JvmOverloads constructor(
	context: Context?,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
) : Meter(context, attrs, defStyleAttr), SkinHelper.SkinListener {

	init {
		// Adds this view to SkinHelper's shared listener list, so apply runs on skin changes.
		register(this)
	}

	var offset = 0f
	/**
	 * The setter ignores a repeated value; it truncates a new one to whole degrees before scaling
	 * it to ticks.
	 */
	var bearing = 0f
		set(value: Float) {
			if (field != value) {
				field = value
				updateTick(value.toInt() * 10)
			}
		}
	/**
	 * 0 rotates the dial, 1 rotates the pointer, and any other value rotates neither.
	 */
	var mode = 0

	var mDial: Drawable? = null
	/**
	 * Ids are kept so apply can fetch the drawables again from the new skin.
	 */
	var mDialId = 0
	var mPointer: Drawable? = null
	var mPointerId = 0

	init {
		val a: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.CompassView)
		// A null context leaves n at 0, so the loop is skipped.
		val n = a?.indexCount ?: 0
		Log.e("Qin", " cnt : $n mDial: $mDial  mPointer: $mPointer bearing : $bearing")
		for (i in 0 until n) {
			val attr = a?.getIndex(i)
			when (attr) {
				R.styleable.CompassView_compass_dial -> {
					mDialId = a!!.getResourceId(attr, 0)
					mDial = getSkinDrawable(mDialId)
				}
				R.styleable.CompassView_compass_pointer -> {
					mPointerId = a!!.getResourceId(attr, 0)
					mPointer = getSkinDrawable(mPointerId)
				}
				R.styleable.CompassView_compass_bearing -> {
					bearing = a!!.getFloat(attr, 0.0f)
					if (bearing >= 360) offset -= 360
					if (offset <= 0) offset += 360
				}
				R.styleable.CompassView_compass_offset -> {
					offset = a!!.getFloat(attr, 0.0f)
					// Brings offset once into the range -360 to 360: 370 becomes 10, and -400
					// becomes -40.
					if (offset >= 360) offset -= 360
					if (offset <= -360) offset += 360
				}
				R.styleable.CompassView_compass_mode -> {
					mode = a!!.getInt(attr, 0)
				}
			}
		}
		a?.recycle()
		// The default adapter covers 0 to 3600 tenths over a 360 degree sweep.
		setAdapter(Adapter())
	}


	override fun apply() {
		mDial = getSkinDrawable(mDialId)
		mPointer = getSkinDrawable(mPointerId)
		invalidate()
	}

	override fun measureSetup(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		if (mDial == null) return


		// The minimum size is the larger of the two intrinsic sizes; a 200x200 dial and a 40x180
		// pointer give 200x200.
		val minW = if (mPointer != null) {
			Math.max(mPointer!!.intrinsicWidth, mDial!!.intrinsicWidth)
		} else {
			mDial!!.intrinsicWidth
		}
		val minH = if (mPointer != null) {
			Math.max(mPointer!!.intrinsicHeight, mDial!!.intrinsicHeight)
		} else {
			mDial!!.intrinsicHeight
		}

		val w = measureSize(widthMeasureSpec, minW)
		val h = measureSize(heightMeasureSpec, minH)
		setMeasuredDimension(w, h)
		if (w <= 0 || h <= 0) return
		if (DEBUG) {
			Log.e(TAG, "--- onMeasure " + w + " x " + h)
		}
		// A null mCache also counts as a mismatch, so the first valid measure creates it; the old
		// dial bitmap is dropped so it is rebuilt at the new size.
		if (mCache?.width != w || mCache?.height != h) {
			val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
			cacheCanvas = Canvas(bitmap)
			mCache = bitmap
			if (DEBUG) {
				Log.e(TAG, "--- create mCache : " + mCache + "   " + w + " x " + h)
			}
			dial?.recycle()
			dial = null
			postInvalidate()
		}
	}

	/**
	 * Only minVal and maxVal are scaled by 10; startVal and sweep pass through unchanged.
	 */
	inner class Adapter(startVal: Int = 0, sweep: Int = 360, minVal: Int = 0, maxVal: Int = 360) :
		Meter.MeterAdapter(startVal, sweep, minVal * 10, maxVal * 10) {
		override fun drawDial(canvas: Canvas) {}
		override fun acceleration(): Int = 8
		override fun drawTick(canvas: Canvas, offset: Int) {
			if (width <= 0 || height <= 0) return
			if (mDial == null && mPointer == null) return
			val angle = sweepAngleOf(offset)
			if (mode == 0) {
				canvas.save()
				// With offset 0 and angle 90, the canvas turns by -90 about the centre, against
				// the bearing.
				canvas.rotate(this@CompassView.offset - angle, (width / 2f), (height / 2f))
			}
			if (mDial != null) {
				Log.e(TAG, "width: $width  height: $height  intrinsicWidth: ${mDial!!.intrinsicWidth} intrinsicHeight: ${mDial!!.intrinsicHeight}")
				// Centres the drawable: a width of 300 and an intrinsic width of 200 give
				// horizontal bounds 50 to 250.
				mDial?.setBounds((width - mDial!!.intrinsicWidth) / 2, (height - mDial!!.intrinsicHeight) / 2,
					(width + mDial!!.intrinsicWidth) / 2, (height + mDial!!.intrinsicHeight) / 2)
				mDial?.draw(canvas)
			}
			// Restoring before the pointer draws leaves the pointer unrotated in mode 0.
			if (mode == 0) canvas.restore()
			if (mode == 1) {
				canvas.save()
				canvas.rotate(this@CompassView.offset - angle, (width / 2f), (height / 2f))
			}
			if (mPointer != null) {
				mPointer?.setBounds((width - mPointer!!.intrinsicWidth) / 2, (height - mPointer!!.intrinsicHeight) / 2,
					(width + mPointer!!.intrinsicWidth) / 2, (height + mPointer!!.intrinsicHeight) / 2)
				mPointer?.draw(canvas)
			}
			if (mode == 1) canvas.restore()
		}
	}

	/**
	 * 3600 tenths make one full turn; a position below 0 wraps to the same place in 0..3600.
	 */
	override fun validPosition(position: Float): Int = super.validPosition((position % 3600 + 3600) % 3600)

	override fun updatePosition(position: Float) {
		// Drops a pending step, so a new target replaces any move still in progress.
		mHandler.removeCallbacks(updateVernier)
		var dx = validPosition(position).toFloat() - tickPosition
		// Takes the shorter way round. Tick 3500 and target 100 give dx -3400 and k 200, so the
		// move is +200; tick 100 and target 3500 give dx 3400 and k - 3600 = -200.
		val k = (dx + 360.0f * 10) % (360.0f * 10)
		if (Math.abs(dx) > Math.abs(k)) dx = k
		if (Math.abs(dx) > Math.abs(k - 3600f)) dx = k - 3600f
		// Speed is derived from the chosen distance before the first step runs at once.
		mDx = dx
		moveSpeed = speed(mDx)
		updateVernier.run()
	}
}
