/*
 * Drives a launcher home page that shows vehicle speed on a SpeedView and two Meter dials, a
 * looping lane animation whose pace follows the speed, a trip speed line chart, a compass,
 * weather, and a media card chosen by the current app id. Trip data arrives through mListener,
 * which is registered in onResume and removed in onPause, and its callbacks write directly into
 * the view. Each resume first sweeps the dials to 240 with isReady false. sweepEnd then restores
 * the real speed after 1500 ms and lets updates through again. Speed changes set targetStep, and
 * the self-reposting fixLevel runnable eases toward it while advancing the animation level.
 */
package com.valdetra.launcher2.style

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.Settings
import com.valdetra.launcher2.style.negative.NegativeBtMusic
import com.valdetra.launcher2.style.negative.NegativeMedia
import com.valdetra.launcher2.style.negative.NegativeMusic
import com.valdetra.launcher2.style.negative.NegativeOnline
import com.valdetra.launcher2.style.negative.NegativeRadio
import com.valdetra.launcher2.views.CompassView
import com.valdetra.launcher2.views.SpeedView
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.utils.BitmapUtils
import com.valdetra.utils.Utils
import com.valdetra.weather.WeatherManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr
import qin.widgets.meter.Meter
import qin.widgets.meter.adapter.RoundLevelAdapter
import syu.base.BaseFragment
import syu.utils.SystemUiHider
import syu.utils.TransitionUtils
import java.util.Locale

/**
 * Card fragments are built in onCreate and swapped inside R.id.media_widget. The frame drawable
 * and animation level are fields of the fragment, so they survive the view being recreated.
 */
class NegativeScreen : BaseFragment(R.layout.auto_style_host_negative) {

    var mAnim: ImageView? = null

    /**
     * Current level of the lane animation. fixLevel's modulo keeps it between 0 and LEVEL_CNT - 1,
     * and it is reapplied when the frames finish loading.
     */
    var mLevel: Int = 0

    /**
     * Last speed received, before any mph conversion. The no-argument updateSpeed converts it
     * again when the unit is toggled.
     */
    var speedCar: Int = 0
    var speedCar_p: Int = 0
    /**
     * Wrap point for mLevel. loadAnimation adds frames for every level from 0 through this value
     * inclusive.
     */
    val LEVEL_CNT = 121
    /**
     * Milliseconds between fixLevel frames, which is about 25 animation steps per second.
     */
    val delay = 40L
    var speedPointer: Meter? = null
    var speedLevel: Meter? = null
    var mLineChart: LineChart? = null

    val mSettings: Settings by lazy { Settings(requireContext()) }

    /**
     * True shows miles per hour. It is read from mSettings on view creation and on resume, and
     * written back by the no-argument updateSpeed.
     */
    var isMPH = false

    var animDrawable: LevelListDrawable? = null

    var xAxis: XAxis? = null
    var yAxis: YAxis? = null
    /**
     * Fill for both the placeholder and the live chart data. A horizontal two-colour gradient is
     * multiplied by a vertical gradient whose alpha falls to zero, and the result is drawn once
     * into a 100 by 100 bitmap.
     */
    val chartFill by lazy {
        val mShader = ComposeShader(
            LinearGradient(
                0f, 0f, 100f, 0f, Color.parseColor("#4CAF50"),
                Color.parseColor("#9C27B0"), Shader.TileMode.CLAMP
            ),
            LinearGradient(
                0f, 0f, 0f, 100f, Color.parseColor("#9FFFFFFF"), Color.parseColor("#00FFFFFF"),
                Shader.TileMode.CLAMP
            ),
            PorterDuff.Mode.MULTIPLY
        )

        BitmapDrawable(BitmapUtils.createBitmap(100f, 100f, mShader))
    }
    var systemUiHider: SystemUiHider? = null
    var weatherManager: WeatherManager? = null
    /**
     * Replaced in onViewCreated by a lambda that captures that view. The same instance must be
     * passed to removeOnWeatherChangedListener in onDestroyView.
     */
    var weatherListener: (WeatherManager.WeatherInfo?) -> Unit = {}

    val mSkinCore by lazy { SkinCore.skinCore() }
    val mSkinAttr: DrawableSkinAttr = object : DrawableSkinAttr(
        id = R.drawable.icon_style_media_play
    ) {
        override fun apply(view: View, newDrawable: Drawable) {
            when (view) {
                is ImageView -> view.setImageDrawable(newDrawable)
            }
        }

        override fun apply(view: View, delegate: SkinDelegate) {
            super.apply(view, delegate)
        }
    }

    /**
     * Fresh card fragments are made on each creation. checkCardFragment dereferences them with !!,
     * so they must exist before any appId observer or fixFragment runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        negativeRadio = NegativeRadio()
        negativeBtMusic = NegativeBtMusic()
        negativeMedia = NegativeMedia()
        negativeOnline = NegativeOnline()
        negativeMusic = NegativeMusic()
        super.onCreate(savedInstanceState)
    }

    val mainModel: MainModel by lazy { LauncherApplication.me.viewModelProvider[MainModel::class.java] }
    val bluetoothModel: BluetoothModel by lazy { LauncherApplication.me.viewModelProvider[BluetoothModel::class.java] }
    val soundModel: SoundModel by lazy { LauncherApplication.me.viewModelProvider[SoundModel::class.java] }

    var mSpeedView: SpeedView? = null
    /**
     * Direction names, indexed by 45-degree sector in onBearingChanged.
     */
    val mBearingName: Array<String> by lazy { resources.getStringArray(R.array.direction) }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("Home", "------------>>> Negative  this: $this")
        // The saved unit is loaded before the click toggles below are set up; each toggle flips
        // the unit and persists it through updateSpeed.
        isMPH = mSettings.isSpeedUnit
        mSpeedView = view.findViewById(R.id.speed_view)
        // Frames already loaded by an earlier view are shown at once; else onResume sets them.
        mAnim = view.findViewById<ImageView>(R.id.negative_animation)?.apply { setImageDrawable(animDrawable) }

        Log.d("gdyy", " 00 onViewCreated ")

        // The unit label gets its click listener only when the speed view exists. Both listeners
        // do the same thing.
        if (mSpeedView != null) {
            Log.d("gdyy", " 11 onViewCreated mSpeedView!=null")
            mSpeedView?.setOnClickListener {
                Log.i("gdyy", " 00 mSpeedView OnClick ")
                isMPH = !isMPH
                updateSpeed()
            }
            view.findViewById<View?>(R.id.style_negative_speed_unit)?.setOnClickListener {
                Log.i("gdyy", " 00 style_negative_speed_unit OnClick ")
                isMPH = !isMPH
                updateSpeed()
            }
        }

        speedLevel = view.findViewById<Meter>(R.id.style_speed_level)
        speedPointer = view.findViewById<Meter>(R.id.style_speed_pointer)

        // The level dial gets an adapter only if the skin yields a drawable. The pointer always
        // gets the default resource first, and a skin drawable replaces it when one is present.
        levelSkinAttr.getResult(mSkinCore.skinDelegate)?.let {
            speedLevel?.adapter =
                RoundLevelAdapter(true, BitmapUtils.drawable2Bitmap(it))
        }
        speedPointer?.adapter = RoundLevelAdapter(
            false,
            BitmapUtils.drawable2Bitmap(resources.getDrawable(R.drawable.style_negative_speed_pointer, null))
        )
        pointerSkinAttr.getResult(mSkinCore.skinDelegate)?.let {
            speedPointer?.adapter =
                RoundLevelAdapter(false, BitmapUtils.drawable2Bitmap(it))
        }

        // Registering the attrs lets a later skin change swap the bitmap inside the existing
        // adapters through their apply overrides.
        speedLevel?.also { mSkinCore.addSkinAttr(it, levelSkinAttr) }
        speedPointer?.also { mSkinCore.addSkinAttr(it, pointerSkinAttr) }

        mLineChart = view.findViewById(R.id.trip_lineChart)

        initLineChart()

        mainModel.appId.observe(viewLifecycleOwner) {
            checkCardFragment()
        }


        soundModel.mCurrentVol.observe(viewLifecycleOwner) {
            fixVolume.run()
        }
        soundModel.isMute.observe(viewLifecycleOwner) {
            fixVolume.run()
        }

        soundModel.spectrumData.observe(viewLifecycleOwner) {
            if (isResumed && it?.isNotEmpty() == true) {
                val v = (it[5] + it[6]) / 2
            }
        }



        // Removing before posting debounces app id changes, so only the last change within 500 ms
        // runs fixFragment.
        mainModel.appId.observe(viewLifecycleOwner) {
            mH?.removeCallbacks(fixFragment)
            mH?.postDelayed(fixFragment, 500)
        }

        //天气
        weatherManager = WeatherManager.initialize(requireContext())
        // A null update leaves the previous weather on screen. The icon is looked up as a drawable
        // named w plus the icon code. A temperature of 23.6 shows as 24℃, and non-numeric
        // temperatures are skipped.
        weatherListener = { weather ->
            if (weather != null) {
                weather.icon?.let {
                    (view.findViewById<View>(R.id.weather_icon) as? ImageView)?.setImageResource(
                        LauncherApplication.me.resources.getIdentifier(
                            "w$it", "drawable", LauncherApplication.me.packageName
                        )
                    )
                }
                weather.curTem?.toFloatOrNull()?.let {
                    (view.findViewById<View>(R.id.weather_temp) as? TextView)?.setText("${Math.round(it)}℃")
                }
                weather.city?.let {
                    (view.findViewById<View>(R.id.weather_city) as? TextView)?.setText("$it")
                }
            }
        }
        weatherManager?.addOnWeatherChangedListener(weatherListener)
    }

    override fun onDestroyView() {
        // The weather listener writes into this view, so it goes with it.
        weatherManager?.removeOnWeatherChangedListener(weatherListener)
        super.onDestroyView()
    }


    /**
     * Redraws the speed text and unit label from speedCar and saves the unit. With mph on, 100
     * km/h shows 62. Any result of 2 or less shows 0, so 3 km/h in mph (1) reads 0. The Meter
     * dials are not touched here and keep their last tick. It calls requireView, so it must only
     * run while the view exists.
     */
    fun updateSpeed() {
        mSettings.isSpeedUnit = isMPH
        var speed = speedCar

        if (isMPH) {
            speed = (speed * 0.62137120302f).toInt()
        }

        if (speed <= 2) {
            speed = 0
        }
        Log.d("gdyy", " 00  ** updateSpeed speed_p = $speed")
        mSpeedView?.speed = speed
        (requireView().findViewById<View>(R.id.style_negative_speed_unit) as? TextView)?.setText(
            getText(
                if (isMPH) {
                    R.string.speed_unit_mph
                } else {
                    R.string.speed_unit_km_h
                }
            )
        )
    }

    /**
     * Frame step per fixLevel tick that the lane animation eases toward. It is set from the speed
     * only while isReady is true.
     */
    var targetStep = 1
    /**
     * Last speed accepted by onSpeedChanged. sweepEnd restores the dials to it.
     */
    var mSpeed = 0
    /**
     * False during the resume sweep. While it is false, onSpeedChanged ignores readings and
     * targetStep stays frozen.
     */
    var isReady = true
    /**
     * Step actually applied on each fixLevel tick, moved by one per tick toward targetStep.
     */
    var easedStep = 1

    /**
     * Stores the raw speed, converts it to mph if needed, and pushes it to the SpeedView and to
     * both Meter dials, which take the value times 1000. Unlike the no-argument form, it has no
     * cutoff at 2. For a positive speed while isReady, targetStep is 1 plus speed times 0.0917,
     * truncated: 120 gives 12 and 60 gives 6. A speed of 0 leaves targetStep unchanged.
     */
    fun updateSpeed(speed: Int, notify: Boolean = true) {
        var speed = speed
        speedCar = speed
        if (isMPH) {
            speed = (speed * 0.62137120302f).toInt()
        }
        mSpeedView?.speed = speed
        speedLevel?.updateTick(speed * 1000)
        speedPointer?.updateTick(speed * 1000)

        if (isReady) {
            if (speed > 0) {
                targetStep = (1 + speed * 0.09166667f).toInt()
            }
        }
    }

    /**
     * Main-looper handler for sweepEnd and the fixLevel frames, so their view updates run on the
     * UI thread.
     */
    val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Maps the current app id to its card: 1 to negativeRadio, 3 to negativeBtMusic, 7 to
     * negativeOnline, 10 to negativeMedia. Anything else, including a null id, maps to
     * negativeMusic.
     */
    private fun checkCardFragment(): BaseFragment {
        return when (mainModel.appId.value) {
            1 -> negativeRadio!!
            3 -> negativeBtMusic!!
            7 -> negativeOnline!!
            10 -> negativeMedia!!
            else -> negativeMusic!!
        }
    }

    /**
     * Puts the card for the current app id into R.id.media_widget. An empty container gets it
     * through replayContent, a different card is swapped with a fade, and the card already shown
     * is left alone.
     */
    internal fun fixFragment() {
        val current = childFragmentManager.findFragmentById(R.id.media_widget)
        val target = checkCardFragment()
        if (current == null) {
            replayContent(R.id.media_widget, target)
        } else if (current != target) {
            TransitionUtils.startFragmentWithAnimator(
                current, target, R.anim.fade_enter, R.anim.fade_exit
            )
        }
    }

    /**
     * The order here matters. fixFragment is rescheduled and the trip listener registered first.
     * Then the unit is reloaded and the dials are swept to 240 with isReady false, so trip
     * readings are ignored until sweepEnd runs 1500 ms later.
     */
    override fun onResume() {
        mH?.removeCallbacks(fixFragment)
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        systemUiHider?.setup()
        mH?.postDelayed(fixFragment, 200)
        super.onResume()
        // Frames are decoded on an IO thread only the first time. The ImageView is then given the
        // frames and the saved level on the main thread.
        if (animDrawable == null) {

            CoroutineScope(Dispatchers.IO).launch {
                loadAnimation()
                withContext(Dispatchers.Main) {
                    mAnim?.setImageDrawable(animDrawable)
                    mAnim?.setImageLevel(mLevel)
                }
            }
        }
        isMPH = mSettings.isSpeedUnit
        updateSpeed()
        isReady = false
        // With isReady false, this sets only the dials and leaves targetStep alone; in mph the
        // dials show 149. speedCar becomes 240 until sweepEnd calls updateSpeed(mSpeed).
        updateSpeed(240, false)
        mHandler.postDelayed(sweepEnd, 1500)


    }

    // Ends the sweep: shows the last speed, lets updates through and, while moving, runs the
    // lane frames again (onPause stops them).
    val sweepEnd = Runnable {
        updateSpeed(mSpeed)
        isReady = true
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        if (mSpeed > 0) mHandler.post(fixLevel)
    }

    override fun onPause() {
        // Any pending card swap is cancelled as well; onResume posts a new one.
        mH?.removeCallbacks(fixFragment)
        // Trip callbacks call requireView(), which throws once the view is gone, so the listener
        // must not outlive the visible state, nor a sweep end that would add it again.
        mHandler.removeCallbacks(sweepEnd)
        mHandler.removeCallbacks(fixLevel)
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        systemUiHider?.clear()
        super.onPause()
    }

    /**
     * Builds one LevelListDrawable with one frame per level, each found by name; level 7, for
     * example, uses style_negative_animation_007. Locale.US keeps the digits ASCII. The early
     * return skips a second build once animDrawable is set.
     */
    fun loadAnimation() {
        if (animDrawable != null) {
            return
        }
        animDrawable = LevelListDrawable()

        for (i in 0..LEVEL_CNT) {
            val frameName = String.format(Locale.US, "style_negative_animation_%03d", i)
            val frameId = LauncherApplication.me.resources.getIdentifier(frameName, "drawable", LauncherApplication.me.packageName)
            val drawable = LauncherApplication.me.resources.getDrawable(frameId, null)
            animDrawable?.addLevel(i, i, drawable)
        }

    }

    /**
     * Runnable form that is posted on mH. launchWhenResumed holds the swap until the view
     * lifecycle is resumed, so the fragment change waits while the page is paused.
     */
    val fixFragment = object : Runnable {
        override fun run() {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                fixFragment()
            }
        }
    }
    var testSpeed = 0
    val test = object : Runnable {
        override fun run() {
            mListener.onSpeedChanged(testSpeed)
            testSpeed = (testSpeed + 3) % 130
            mHandler.postDelayed(this, 1000)
        }
    }

    /**
     * On a skin change, replaces the bitmap in the level dial's adapter in place. If the dial has
     * no RoundLevelAdapter, nothing changes.
     */
    val levelSkinAttr: DrawableSkinAttr = object : DrawableSkinAttr(
        id = R.drawable.style_negative_speed_level,
        tag = "style_negative_speed_level"
    ) {
        override fun apply(view: View, result: Drawable) {
            speedLevel?.adapter?.also {
                if (it is RoundLevelAdapter) {
                    it.mBitmap = BitmapUtils.drawable2Bitmap(result)
                }
            }
        }
    }
    /**
     * Same as levelSkinAttr, but for the pointer dial's adapter.
     */
    val pointerSkinAttr: DrawableSkinAttr = object : DrawableSkinAttr(
        id = R.drawable.style_negative_speed_pointer,
        tag = "style_negative_speed_pointer"
    ) {
        override fun apply(view: View, result: Drawable) {
            speedPointer?.adapter?.also {
                if (it is RoundLevelAdapter) {
                    it.mBitmap = BitmapUtils.drawable2Bitmap(result)
                }
            }
        }
    }

    /**
     * Reposts itself every delay ms once started. Calling removeCallbacks before posting keeps
     * only one pending copy, even if it is started twice.
     */
    val fixLevel = object : Runnable {
        override fun run() {
            val newStep = targetStep
            if (easedStep != newStep) {
                easedStep = if (easedStep > newStep) {
                    easedStep - 1
                } else if (easedStep < newStep) {
                    easedStep + 1
                } else {
                    easedStep
                }
            }
            // The level advances by easedStep, which moves one towards targetStep each
            // frame, and wraps at LEVEL_CNT. For example, 115 + 12 = 127 becomes 6.
            mLevel = (mLevel + easedStep) % LEVEL_CNT
            mAnim?.setImageLevel(mLevel)
            mHandler.removeCallbacks(this)
            mHandler.postDelayed(this, delay)
        }
    }

    val fixVolume = object : Runnable {
        override fun run() {
            var vol = soundModel.mCurrentVol.value ?: 0
            if (soundModel.isMute.value == true) {
                vol = 0
            }
            if (vol in 1..18) {
                Utils.blendColor(Color.BLUE, Color.GREEN, vol, 18)
            } else if (vol in 19..36) {
                Utils.blendColor(Color.GREEN, Color.RED, vol - 18, 18)
            } else {
                Color.argb(1f, 0.5f, 0.5f, 0.5f)
            }
        }
    }

    /**
     * Registered in onResume and in sweepEnd, and removed in onPause. Its callbacks use
     * requireView, so they depend on running only inside that window.
     */
    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        override fun onSpeedChanged(speed: Int) {
            // mSpeed follows every shown reading. fixLevel is started on the rise above 0 and
            // stopped on the fall to 0 or below.
            if (isReady && mSpeed != speed) {
                if (isReady) {
                    // A reading equal to mSpeed is dropped. When the page is not resumed, mSpeed
                    // is not updated, so the same reading can be accepted later.
                    if (isResumed) {
                        updateSpeed(speed)
                        if (mSpeed <= 0 && speed > 0) {
                            mHandler.removeCallbacks(fixLevel)
                            mHandler.postDelayed(fixLevel, 20)
                            mSpeed = speed
                        } else if (mSpeed > 0 && speed <= 0) {
                            mSpeed = speed
                            mHandler.removeCallbacks(fixLevel)
                        } else {
                            mSpeed = speed
                        }
                    }
                }


            }
        }

        override fun onAverageSpeedChanged(speed: Int) {
            (requireView().findViewById<View>(R.id.average_speed_value) as? TextView)?.setText("$speed")
        }

        // Duration is in milliseconds: 5,400,000 shows 1 hour and 30 minutes. Minutes are taken
        // modulo 60, and hours are not capped.
        override fun onDurationChanged(duration: Long) {
            (requireView().findViewById<View>(R.id.trip_duration_hour) as? TextView)
                ?.setText(String.format("%d", duration / 1000 / 60 / 60))
            (requireView().findViewById<View>(R.id.trip_duration_min) as? TextView)
                ?.setText(String.format("%d", duration / 1000 / 60 % 60))
        }

        // Shows one decimal place in the default locale's number format; 12.34 shows as 12.3.
        override fun onMileageChanged(mileage: Float) {
            (requireView().findViewById<View>(R.id.trip_value) as? TextView)
                ?.setText(String.format("%.01f", mileage))
        }

        // The compass gets the raw bearing. The text uses a value shifted once into the range 0 to
        // 359, so inputs from -360 to 719 come out in range.
        override fun onBearingChanged(bearing: Int) {
            var bearing = bearing
            requireView().findViewById<CompassView>(R.id.style_compass).bearing = bearing.toFloat()

            if (bearing >= 360) {
                bearing -= 360
            } else if (bearing < 0) {
                bearing += 360
            }

            // Sectors are 45 degrees wide and centred on each name. 90 gives 112.5 / 45, which
            // truncates to 2. 350 gives 8, which the modulo wraps to index 0 when the array holds
            // eight names.
            val idx = ((bearing + 22.5) / 45).toInt()
            requireView().findViewById<TextView>(R.id.compass_bearing_title).setText(
                mBearingName[idx % mBearingName.size] + "  " + bearing + "°"
            )
            requireView().findViewById<TextView>(R.id.compass_angle).setText("$bearing")
        }

        override fun onMaxSpeedChanged(speed: Int) {
            (requireView().findViewById<View>(R.id.max_speed_value) as? TextView)?.setText("$speed")
        }

        // maxv ends at or above every element and at most 10 above the largest. For [30, 35, 50]
        // it goes to 40, stays at 40, then becomes 60. An empty list leaves 0 and the axis
        // unchanged.
        override fun onSpeedListChanged(list: ArrayList<Int>) {
            var maxv = 0
            list.forEach {
                if (maxv < it) {
                    maxv = it + 10
                }
            }
            val yAxis = yAxis
            if (yAxis != null) {
                // The axis maximum only ever grows from its initial 80. It never shrinks on lower
                // lists; set as a fixed maximum, new chart data keeps it.
                if (maxv.toFloat() > yAxis.mAxisMaximum) {
                    yAxis.axisMaximum = maxv.toFloat()
                }
            }
            val lineChart = mLineChart
            if (lineChart != null) {
                // Reversed so the list's last element is plotted at x = 0 and the earlier ones
                // follow to the right.
                val entries = list.reversed().mapIndexed { index, speed ->
                    Entry(index.toFloat(), speed.toFloat())
                }

                val set = LineDataSet(entries, "D0").apply {
                    mode = LineDataSet.Mode.LINEAR
                    fillDrawable = chartFill
                    setDrawFilled(true)
                    setDrawValues(false)
                    setDrawCircleHole(false)
                    setDrawCircles(false)
                }
                lineChart.data = LineData(set)
                lineChart.postInvalidate()
            }
        }

        // Unit 1 selects mile labels. Any other value selects kilometre labels, for all four unit
        // views.
        override fun onUnitChanged(unit: Int) {
            requireView().findViewById<View?>(R.id.style_negative_speed_unit)?.also {
                if (it is TextView) {
                    it.setText(if (unit == 1) (getText(R.string.speed_unit_mi_h)) else getText(R.string.speed_unit_km_h))
                }
            }

            requireView().findViewById<View?>(R.id.style_trip_current_unit)?.also {
                if (it is TextView) {
                    it.setText(if (unit == 1) (getText(R.string.trip_unit_mi)) else getText(R.string.trip_unit_km))
                }
            }

            requireView().findViewById<View?>(R.id.style_speed_current_unit)?.also {
                if (it is TextView) {
                    it.setText(if (unit == 1) (getText(R.string.speed_unit_mi_h)) else getText(R.string.speed_unit_km_h))
                }
            }

            requireView().findViewById<View?>(R.id.style_speed_average_unit)?.also {
                if (it is TextView) {
                    it.setText(if (unit == 1) (getText(R.string.speed_unit_mi_h)) else getText(R.string.speed_unit_km_h))
                }
            }
        }
    }

    var negativeRadio: NegativeRadio? = null
    var negativeBtMusic: NegativeBtMusic? = null
    var negativeMedia: NegativeMedia? = null
    var negativeMusic: NegativeMusic? = null
    var negativeOnline: NegativeOnline? = null

    /**
     * Sets up a chart that cannot be touched or zoomed. The right axis is hidden, and the left
     * axis runs from 0 to 80 with four evenly spaced labels. A flat placeholder series from x 0 to
     * 30 lets the fill show before the first speed list arrives.
     */
    private fun initLineChart() {
        mLineChart?.setBackgroundColor(Color.TRANSPARENT)
        //在左下角有常用的描述，我们想要关闭
        val description: Description? = mLineChart?.getDescription()
        description?.setEnabled(false)
        //设置是否可以缩放 x和y轴, 默认是true
        mLineChart?.setScaleEnabled(false)
        mLineChart?.setTouchEnabled(false)

        xAxis = mLineChart?.xAxis
        xAxis?.setDrawGridLines(false)
        xAxis?.setDrawAxisLine(false)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.axisLineColor = Color.parseColor("#66ffffff")
        xAxis?.textColor = Color.TRANSPARENT

        val yAxisRight: YAxis? = mLineChart?.axisRight
        yAxisRight?.isEnabled = false


        yAxis = mLineChart?.axisLeft
        yAxis?.axisMinimum = 0f
        yAxis?.axisMaximum = 80f
        //绘制y轴上的线
        yAxis?.axisLineColor = Color.parseColor("#66ffffff")
        yAxis?.textColor = Color.parseColor("#5d606a")
        yAxis?.textSize = resources.getDimension(R.dimen.style_host_trip_textsize_min) * 2 / 3
        //设置要平均显示在y轴的标签的个数
        yAxis?.setLabelCount(4, true)

        val entries = arrayListOf<Entry>(
            Entry(0f, 0f),
            Entry(30f, 0f),
        )
        val set: LineDataSet = LineDataSet(entries, "D0")
        set.setDrawHighlightIndicators(false)
        set.setMode(LineDataSet.Mode.LINEAR)

        //显示值在点上，我们可以关闭
        set.setDrawValues(false)
        set.setDrawCircleHole(false)
        //绘制点
        set.setDrawCircles(false)
        //设置线的颜色
        set.setColor(Color.TRANSPARENT)

        set.setFillDrawable(chartFill)
        set.setDrawFilled(true)

        val legend: Legend? = mLineChart?.getLegend()
        legend?.setEnabled(false)

        mLineChart?.data = LineData(set)
        // The content rectangle has no width until layout. So the line paint's horizontal
        // gradient, and the holo-blue colour of the current data sets, are set on the first layout
        // with a non-zero size. The listener then removes itself, so this runs only once.
        mLineChart?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lineChart = mLineChart
                if (lineChart != null
                    && lineChart.width > 0
                    && lineChart.height > 0
                ) {
                    val renderer = lineChart.renderer
                    val lineRenderer = renderer?.paintRender
                    lineRenderer?.shader = LinearGradient(
                        0f, 0f, lineChart.contentRect.width(), 0f,
                        Color.parseColor("#4CAF50"),
                        Color.parseColor("#9C27B0"),
                        Shader.TileMode.CLAMP
                    )

                    lineChart.data.dataSets?.forEach {
                        if (it is LineDataSet) {
                            it.color = ColorTemplate.getHoloBlue()
                        }
                    }
                    lineChart.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }

        })
    }
}
