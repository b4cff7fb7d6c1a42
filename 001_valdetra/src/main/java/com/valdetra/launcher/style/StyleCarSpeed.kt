/*
 * Speed card: three digit views show the current speed, and a lane image cycles through the
 * LEVEL_CNT frames of a level-list drawable, faster as speed rises. While the fragment is resumed,
 * mListener receives TripManager speeds, redraws the digits, sets targetStep, and starts or stops
 * the fixLevel loop when speed crosses zero. fixLevel eases its step toward targetStep and
 * re-posts itself every 80 ms. The lane drawable depends on the theme style index and is loaded
 * after view creation and again when the skin finishes loading.
 */
package com.valdetra.launcher.style

import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valdetra.launcher2.AppViewModel
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.TripManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.lisenter.OnSkinAttrLoadedCompletedListener
import qin.widgets.NumberView
import syu.base.BaseFragment

/**
 * 装饰仪表
 */
class StyleCarSpeed : BaseFragment(R.layout.auto_style_car_speed), OnSkinAttrLoadedCompletedListener {

    private var carModel: ImageView? = null
    private var carSpeedLane: ImageView? = null
    private var carUnit: TextView? = null
    /**
     * Current lane frame, kept between 0 and LEVEL_CNT - 1; mSpeed is the last speed the listener
     * accepted.
     */
    var mLevel = 0
    var mSpeed = 0
    private var mSpeedH: NumberView? = null
    private var mSpeedM: NumberView? = null
    private var mSpeedL: NumberView? = null
    var testSpeed = 0

    /**
     * Lane drawables cached by theme style index.
     */
    private val animList = mutableMapOf<Int, LevelListDrawable>()

    val mSkinCore: SkinCore by lazy { SkinCore.getInstance() }

    private val appModel: AppViewModel by lazy { LauncherApplication.me.appModel }

    val LEVEL_CNT = 22
    var targetStep = 1
    var easedStep = 1
    val fixLevel = object : Runnable {
        override fun run() {
            if (easedStep != targetStep) {
                if (easedStep > targetStep) {
                    // The step changes by one per frame, so a jump from 1 to 5 takes four frames
                    // instead of snapping.
                    easedStep--
                } else {
                    easedStep++
                }
            }
            // The level advances by easedStep, which moves one towards targetStep each
            // frame, and wraps within the LEVEL_CNT frames: level 20 advanced by 3 becomes 1.
            mLevel = (mLevel + easedStep) % LEVEL_CNT
            carSpeedLane?.setImageLevel(
                mLevel
            )
            mH?.let {
                // Removing before re-posting keeps a single pending copy of the loop.
                it.removeCallbacks(this)
                it.postDelayed(this, 80)
            }
        }
    }
    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        override fun onSpeedChanged(value: Int) {
            super.onSpeedChanged(value)
            // Repeated values, and any speed arriving while not resumed, are dropped.
            if (mSpeed != value && isResumed) {
                updateSpeed(value)
                // Frames advanced per tick: a speed of 0 gives 1, 60 gives 3 (3.4 truncated), and
                // 100 gives 5.
                targetStep = (1 + (value * 0.04f)).toInt()
                // Going from stopped to moving starts the loop after 50 ms, and going back to zero
                // cancels it. Any other change only stores the speed, which the running loop picks
                // up through targetStep.
                if (mSpeed <= 0 && value > 0) {
                    mH?.let {
                        it.removeCallbacks(fixLevel)
                        it.postDelayed(fixLevel, 50)
                    }
                    mSpeed = value
                } else if (mSpeed > 0 && value <= 0) {
                    mSpeed = value
                    mH?.removeCallbacks(fixLevel)
                } else {
                    mSpeed = value
                }
            }
        }

        override fun onUnitChanged(value: Int) {
            super.onUnitChanged(value)
            val text = getText(
                    if(value == 1){
                        R.string.speed_unit_mi_h
                    }else{
                        R.string.speed_unit_km_h
                    }
            )
            carUnit?.text = text
        }
    }

    val test = object : Runnable {
        override fun run() {
            LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
            mListener.onSpeedChanged(testSpeed)
            testSpeed = (testSpeed + 3) % 240
            mH?.postDelayed(this, 1000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        carUnit = view.findViewById(R.id.auto_car_unit)
        carModel = view.findViewById(R.id.mycar_model)
        carSpeedLane = view.findViewById(R.id.car_speed_lane)
        mSpeedH = view.findViewById(R.id.speed_value_h)
        mSpeedM = view.findViewById(R.id.speed_value_m)
        mSpeedL = view.findViewById(R.id.speed_value_l)
        lifecycleScope.launch {
            // The context is checked before the 50 ms wait; the skin listener and lane drawable
            // are set up only after the wait.
            val context = context ?: return@launch
            delay(50)
            mSkinCore.addOnSkinAttrLoadedCompletedListener(context, this@StyleCarSpeed)
            appModel.themeStyle.value?.let {
                loadAnimation(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        // The lane runs again if the car was moving when the card was left.
        if (mSpeed > 0) mH?.post(fixLevel)
    }

    override fun onPause() {
        super.onPause()
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        mH?.removeCallbacks(fixLevel)
    }


    fun updateSpeed(speed: Int) {
        // Splits the speed into digits, so 105 gives 1, 0, 5. Leading zeros are hidden: 7 shows
        // only the last digit and 45 shows two.
        val h = speed / 100
        val m = (speed / 10) % 10
        val l = speed % 10
        mSpeedH?.setNumberDrawable(h, mGetDrawable)
        mSpeedH?.visibility = if (h == 0) View.GONE else View.VISIBLE
        mSpeedM?.setNumberDrawable(m, mGetDrawable)
        mSpeedM?.visibility = if (h == 0 && m == 0) View.GONE else View.VISIBLE
        mSpeedL?.setNumberDrawable(l, mGetDrawable)
    }

    /**
     * The resource name is the caller's prefix followed by the digit; a name the skin cannot
     * resolve throws on the !!.
     */
    private val mGetDrawable: (Int, String) -> Drawable = { value: Int, prefix: String ->
        mSkinCore.skinDelegate.getDrawable("$prefix$value", "drawable")!!
    }

    fun loadAnimation(skinIndex: Int) {
        // Index 0 is always read from the app's own resources, replacing any cached copy; other
        // indices are fetched from the skin once and then cached.
        if(skinIndex == 0){
            animList[0] = resources.getDrawable(R.drawable.style_car_speed_animation) as LevelListDrawable
        }
        if (animList[skinIndex] == null) {
            // If the skin is absent or lacks this drawable, nothing is cached and the lane below
            // is cleared with a null drawable.
            mSkinCore.skinDelegate.skin?.getId(
                "style_car_speed_animation",
                "drawable"
            )?.let {
                animList[skinIndex] = mSkinCore.skinDelegate.skin!!.getDrawable(it) as LevelListDrawable
            }
        }
        carSpeedLane?.let {
            it.setImageDrawable(animList[skinIndex])
            // The new drawable shows frame 0 until the next fixLevel tick applies mLevel.
            it.setImageLevel(0)
        }
    }

    override fun onCompleted(delegate: SkinDelegate) {
        // Skipped when detached, since loadAnimation reads resources.
        if(context == null){
            return
        }
        appModel.themeStyle.value?.let {
            loadAnimation(it)
        }
    }
}
