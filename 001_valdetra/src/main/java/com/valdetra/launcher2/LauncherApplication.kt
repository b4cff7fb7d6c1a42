/*
 * Holds process-wide launcher state: lazily built models and media presenters, a single background
 * handler thread and a preferences store, reachable through the companion's me reference once
 * onCreate has run. onCreate loads three LiveData values from preferences and observes them so
 * that every later change is written back. It also observes Bluetooth track, radio frequency and
 * hidden-app changes. Frequency and hidden-app changes are debounced on workHandler, while icon
 * bitmaps are built on Dispatchers.IO and handed on Main to the UpdateIcon listeners kept by the
 * add and remove methods. At startup two skin assets are copied into app storage, and getResources
 * forces fixed display metrics.
 */
package com.valdetra.launcher2

import android.content.Context
import android.content.pm.LauncherApps
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.HandlerThread
import android.util.DisplayMetrics
import android.util.Log
import android.util.LruCache

import androidx.lifecycle.MutableLiveData

import com.valdetra.crash.CrashHandler
import com.valdetra.hmi.WebviewPool
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.apps.CustomFilter
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.vehicle.VehicleModel
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter
import com.valdetra.utils.BitmapUtils

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qin.skin.Skin
import qin.skin.SkinCore
import qin.skin.SkinDelegate

import syu.base.BaseApp
import syu.utils.FileUtils

class LauncherApplication : BaseApp() {
    var radioRes: SkinDelegate? = null

    /**
     * Built and started on first access, so the first read of this property also calls start().
     */
    val mLauncherModel by lazy {
        LauncherModel(this, CustomFilter(this, R.xml.custom_icons), 4).apply {
            start()
        }
    }
    val mTripManager by lazy {
        TripManager(this)
    }

    val mSkinCore by lazy {
        SkinCore.skinCore()
    }

    val iconCache: IconCache = IconCache()

    // Picks a random icon index, avoiding the one handed out last
    val btavRandomCache = object : LruCache<String, Int>(1024 * 128) {
        // Shared across all keys: it holds the index returned by the most recent create call,
        // whatever key that was for.
        var last = -1
        // LruCache calls create only for a key it has not cached, so a key keeps its index until
        // evicted; with the default sizeOf of 1, up to 131072 keys fit. If last is 7 and the draw
        // is 7, the result becomes 8, and a repeated 9 wraps to 0.
        override fun create(key: String?): Int {
            var next = Random.nextInt(10)
            if (last == next) {
                next = (next + 1) % 10
            }
            last = next
            return next
        }
    }

    /**
     * Same scheme over three indices; for example, last 2 and a draw of 2 gives (2 + 1) % 3 = 0.
     */
    val radioRandomCache = object : LruCache<String, Int>(1024 * 128) {
        var last = -1
        override fun create(key: String?): Int {
            var next = Random.nextInt(3)
            if (last == next) {
                next = (next + 1) % 3
            }
            last = next
            return next
        }
    }

    val radioModel by lazy {
        viewModelProvider.get(RadioModel::class.java)
    }
    val mainModel by lazy {
        viewModelProvider.get(MainModel::class.java)
    }
    val vehicleModel by lazy {
        viewModelProvider.get(VehicleModel::class.java)
    }
    val appModel by lazy {
        viewModelProvider.get(AppViewModel::class.java)
    }
    val musicPresenter by lazy {
        MediaPresenter(this, "com.valdetra.media.music.MusicService")
    }
    val onlinePresenter by lazy {
        MediaPresenter(this, "com.valdetra.media.online.OnlineRadioService")
    }
    val bluetoothModel by lazy {
        viewModelProvider.get(BluetoothModel::class.java)
    }
    /**
     * Listener lists are changed by the add and remove methods and iterated inside Main coroutines
     * when a new icon is ready.
     */
    val mUpdateFreqIcons = mutableListOf<UpdateIcon>()
    val mUpdateBtAvIcons = mutableListOf<UpdateIcon>()
    /**
     * Unset until the first trackChanged event finishes its IO work, which is why
     * addUpdateBtAvIconHandler checks isInitialized.
     */
    lateinit var btMusicIcon: Bitmap

    var mFreqIcon: Bitmap? = null

    private val sharedPreferences by lazy {
        getSharedPreferences(NAME_SP, Context.MODE_PRIVATE)
    }

    val pipApp = MutableLiveData<AppMetaData>()

    val mLauncherApps: LauncherApps? by lazy {
        this.getSystemService(LauncherApps::class.java)
    }

    /**
     * One looper thread named app_task, so runnables posted here run one at a time in posting
     * order.
     */
    val workHandler: Handler = HandlerThread("app_task").apply {
        start()
    }.let {
        Handler(it.looper)
    }

    /**
     * Kept as a single instance so removeCallbacks can cancel a pending post of it by identity.
     */
    private val handleHideApps by lazy {
        Runnable {
            mainModel.hideApps.value?.let {
                mLauncherModel.updateHideApps(it)
            }
        }
    }

    /**
     * Runs on workHandler; a null or zero frequency falls back to 8750, the bitmap is built on IO,
     * and the listeners are then notified on Main.
     */
    private val updateFreqIcon = Runnable {
        val freq: Int = radioModel.mFreq.value ?: 0
        var value = if (0 != freq) freq else 8750
        CoroutineScope(Dispatchers.IO).launch {
            mFreqIcon = fixFreqIcon(value)
            CoroutineScope(Dispatchers.Main).launch {
                mFreqIcon?.let { icon ->
                    mUpdateFreqIcons.forEach {
                        it.onUpdate(icon)
                    }
                }
            }
        }
    }

    /**
     * The frequency string is the cache key, so a frequency keeps its index 0..2; index 1 resolves
     * the drawable named radio_icon_01, which is converted to a bitmap and given rounded corners
     * at the widget icon size using the card radius.
     */
    fun fixFreqIcon(value: Int): Bitmap {
        val key = "$value"
        var index = radioRandomCache.get(key);
        Log.e("Qin", "------trackChanged index: $index  radio_icon_0$index")

        val resId =
            resources.getIdentifier("radio_icon_0$index", "drawable", packageName)
        val drawable = resources.getDrawable(resId, null)
        val size = resources.getDimension(R.dimen.style_media_widget_icon_size)
        val bitmap = BitmapUtils.drawable2Bitmap(
            drawable,
        )
        return BitmapUtils.filletBitmap(
            bitmap,
            size,
            size,
            resources.getDimension(R.dimen.auto_style_host_card_radius)
        );
    }

    /**
     * Returns mainModel.defNavi when it is neither null nor empty, otherwise the fixed package
     * name below.
     */
    val defNavi: String
        get() {
            var def = mainModel.defNavi.value
            if (!def.isNullOrEmpty()) {
                return def
            }
            return "com.autonavi.amapauto"
        }

    /**
     * Filled in by onCreate with the app-storage targets of the skin copies.
     */
    var skin01Path = ""
    var skin02Path = ""

    override fun onCreate() {
        super.onCreate()

        // Assigned before any other startup step, so the companion reference is set before the
        // rest of initialisation runs.
        me = this

        CrashHandler.getInstance(this)
        SkinCore.initialize(this)
        WebviewPool.getMe(this)
        Log.e("Home", "App onCreate : -- 001")

        AutoManager.createAutoManager(this, true, true, true, true, true, true, true)

        RadioRes.initialize(this, workHandler)
        MusicRes.initialize(this, workHandler)

        // postValue delivers on the main thread later, so the observers registered below receive
        // these stored values, defaulting to true, true and wallpaper_def.
        appModel.mTripAutoPager.postValue(
            sharedPreferences.getBoolean(
                AUTO_PAGER, true
            )
        )
        appModel.mSetWallpaper.postValue(
            sharedPreferences.getBoolean(
                SET_WALLPAPER, true
            )
        )
        appModel.defWallpaper.postValue(sharedPreferences.getString(DEF_WALLPAPER, "wallpaper_def"))

        // Each new value is written straight back under the same preference key.
        appModel.mTripAutoPager.observeForever { b ->
            sharedPreferences.edit().apply {
                putBoolean(AUTO_PAGER, b)
                commit();
                apply();
            }
        }

        appModel.mSetWallpaper.observeForever { b ->
            sharedPreferences.edit().apply {
                putBoolean(SET_WALLPAPER, b)
                commit();
                apply();
            }
        }
        appModel.defWallpaper.observeForever { s ->
            sharedPreferences.edit().apply {
                putString(DEF_WALLPAPER, s)
                commit();
                apply();
            }
        }

        // On IO, the cover is decoded from iconPath when that path is non-empty. If there is no
        // path or decoding returns null, a placeholder music_icon_0N is chosen by artist through
        // btavRandomCache, with N from 0 to 9, so tracks by the same artist share a placeholder.
        bluetoothModel.trackChanged.observeForever {
            CoroutineScope(Dispatchers.IO).launch {
                var iconPath = bluetoothModel.iconPath.value ?: ""
                val size = resources.getDimension(R.dimen.style_media_widget_icon_size)
                var cover: Bitmap? = if (iconPath.isNotEmpty()) {
                    BitmapFactory.decodeFile(iconPath)
                } else {
                    null
                }
                if (null == cover) {
                    var artist = bluetoothModel.artist.value ?: ""
                    var index = btavRandomCache.get(artist);
                    Log.e("Qin", "------trackChanged index: $index  music_icon_0$index")

                    val resId = resources.getIdentifier(
                        "music_icon_0$index",
                        "drawable",
                        packageName
                    )
                    val placeholder = resources.getDrawable(resId, null)
                    cover = BitmapUtils.drawable2Bitmap(
                        placeholder,
                    )
                }
                // Stored in a field so that listeners added later can receive the last icon
                // immediately.
                btMusicIcon = BitmapUtils.filletBitmap(
                    cover!!,
                    size,
                    size,
                    resources.getDimension(R.dimen.auto_style_host_card_radius)
                );
                CoroutineScope(Dispatchers.Main).launch {
                    mUpdateBtAvIcons.forEach {
                        it.onUpdate(btMusicIcon)
                    }
                }
            }

        }
        // Each change cancels any pending update and schedules a new one 125 ms later, so a burst
        // of quick changes builds the icon only once, from the last value.
        radioModel.mFreq.observeForever {
            workHandler.removeCallbacks(updateFreqIcon)
            workHandler.postDelayed(updateFreqIcon, 125);
        }
        // Same debounce with 300 ms; the runnable reads hideApps again when it runs, not the value
        // that triggered it.
        mainModel.hideApps.observeForever {
            workHandler.removeCallbacks(handleHideApps)
            workHandler.postDelayed(handleHideApps, 300);
        }

        musicPresenter.registerOnPlayStateChangedListener(object :
            MediaPresenter.OnPlayStateChangedListener {
            override fun onChanged(isPlaying: Boolean, source: MediaSource) {
            }
        })
        // Does nothing once radioRes is set or while the resource file is absent.
        createRadioRes()

        // Any existing file is deleted first, so the check below normally finds no file and the
        // asset is copied again on each start.
        skin01Path = FileUtils.makeAppDirPath(this, "01.skin")
        Log.i("zz", "path1=$skin01Path")
        if (FileUtils.exists(skin01Path)) {
            FileUtils.deleteFile(skin01Path);
        }
        if (!FileUtils.exists(skin01Path)) {
            // The copy runs on its own thread, so skin01Path may not exist yet when onCreate returns; a
            // failed copy is only logged.
            Thread {
                try {
                    FileUtils.copy(assets.open("01.skin"), skin01Path)
                } catch (e: java.lang.Exception) {
                    Log.i("zz", "$e")
                }
            }.start()
        }

        // Same delete-then-copy sequence for the second skin asset.
        skin02Path = FileUtils.makeAppDirPath(this, "02.skin")
        Log.i("zz", "path2=$skin02Path")
        if (FileUtils.exists(skin02Path)) {
            FileUtils.deleteFile(skin02Path);
        }
        if (!FileUtils.exists(skin02Path)) {
            Thread {
                try {
                    FileUtils.copy(assets.open("02.skin"), skin02Path)
                } catch (e: java.lang.Exception) {
                    Log.i("zz", "$e")
                }
            }.start()
        }
    }

    // Keeps the display metrics pinned to 160 dpi with a 1.25 font scale
    override fun getResources(): Resources {
        // Changes the shared DisplayMetrics object in place. At 160 dpi the fields are rewritten
        // only if density or scaledDensity differ; for any other dpi all three are reset. For
        // example, 240 dpi with density 1.5 becomes 160 dpi with density 1.0 and scaledDensity
        // 1.25.
        val resources = super.getResources()
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) {
            if (displayMetrics.density != 1.0f || displayMetrics.scaledDensity != 1.25f) {
                displayMetrics.density = 1.0f
                displayMetrics.scaledDensity = 1.25f
                displayMetrics.densityDpi = DisplayMetrics.DENSITY_DEFAULT
            }
        } else {
            displayMetrics.density = 1.0f
            displayMetrics.scaledDensity = 1.25f
            displayMetrics.densityDpi = DisplayMetrics.DENSITY_DEFAULT
        }
        return resources
    }

    fun addUpdateBtAvIconHandler(updateIcon: UpdateIcon) {
        // Duplicates are ignored; a new listener gets the current icon at once, on Main, once a
        // track change has built one.
        if (!mUpdateBtAvIcons.contains(updateIcon)) {
            mUpdateBtAvIcons.add(updateIcon)
            CoroutineScope(Dispatchers.Main).launch {
                if (::btMusicIcon.isInitialized) updateIcon.onUpdate(btMusicIcon)
            }
        }
    }

    /**
     * Removal is by equals; a listener that was never added is ignored.
     */
    fun removeUpdateBtAvIconHandler(updateIcon: UpdateIcon) {
        if (mUpdateBtAvIcons.contains(updateIcon)) {
            mUpdateBtAvIcons.remove(updateIcon)
        }
    }


    /**
     * Like the Bluetooth variant, a new listener receives the current frequency icon on Main if
     * one has been built.
     */
    fun addUpdateRadioIconHandler(updateIcon: UpdateIcon) {
        if (!mUpdateFreqIcons.contains(updateIcon)) {
            mUpdateFreqIcons.add(updateIcon)
            CoroutineScope(Dispatchers.Main).launch {
                mFreqIcon?.let { updateIcon.onUpdate(it) }
            }
        }
    }

    fun removeUpdateRadioIconHandler(updateIcon: UpdateIcon) {
        if (mUpdateFreqIcons.contains(updateIcon)) {
            mUpdateFreqIcons.remove(updateIcon)
        }
    }

    /**
     * Loads the skin at RADIO_RES_PATH at most once and wraps it in a SkinDelegate.
     */
    fun createRadioRes() {
        if (null == radioRes && FileUtils.exists(LauncherConstant.RADIO_RES_PATH)) {
            radioRes = SkinDelegate(this, Skin.loadSkin(this, LauncherConstant.RADIO_RES_PATH))
        }
    }

    /**
     * Resources.getIdentifier returns 0 when no drawable has this name.
     */
    fun getDrawableId(name: String): Int {
        return resources.getIdentifier(name, "drawable", packageName)
    }

    /**
     * Preference file name and keys used by the LiveData mirroring in onCreate; mDisplayId starts
     * at -1.
     */
    companion object {
        const val NAME_SP = "CarLauncher"
        const val AUTO_PAGER = "autoPager"
        const val DEF_WALLPAPER = "wallpaper"

        const val SET_WALLPAPER = "set_paper"

        var mDisplayId = -1
        lateinit var me: LauncherApplication
    }

    /**
     * Callback for icon updates; the code here always invokes it from a Dispatchers.Main
     * coroutine.
     */
    interface UpdateIcon {
        fun onUpdate(icon: Bitmap)
    }
}
