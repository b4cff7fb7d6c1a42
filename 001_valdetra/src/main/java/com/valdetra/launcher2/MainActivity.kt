/*
 * Hosts the launcher's home screen. It fixes the display density, makes the system bars
 * transparent, requests location permissions and notification-listener access for MediaManager,
 * and picks a skin from a system property. A wallpaper ImageSwitcher follows
 * AppViewModel.defWallpaper: each new drawable name is shown, may be written to the system
 * wallpaper on a short-lived thread, and may switch the skin. Back presses and repeated MAIN
 * intents go first to the BaseFragment in host_fragment, while onResume and onUserLeaveHint
 * publish whether home is in front.
 */
package com.valdetra.launcher2

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.views.SkinHelper

import qin.skin.SkinCore
import qin.utils.Utils

import syu.base.BaseFragment
import syu.reflex.ReflexMethod
import syu.utils.FileUtils

class MainActivity : AppCompatActivity(), ViewSwitcher.ViewFactory {

    var mWallpaper: ImageSwitcher? = null

    private var wallpaperTitle: String? = null

    private val wallpaperManager by lazy { WallpaperManager.getInstance(this) }

    /**
     * Every Resources returned here is forced to density 1 and densityDpi DENSITY_DEFAULT (160),
     * so one dp is one pixel, while scaledDensity 1.25 enlarges text: 16sp lays out at 20px but
     * 10dp stays 10px. The shared DisplayMetrics object is changed in place on each call.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        resources.displayMetrics?.let {
            if (it.densityDpi != DisplayMetrics.DENSITY_DEFAULT) {
                it.density = 1f
                it.scaledDensity = 1.25f
                it.densityDpi = DisplayMetrics.DENSITY_DEFAULT
            } else {
                // At the default dpi the metrics are rewritten only if density or scaledDensity
                // has drifted from the forced values.
                if (it.density != 1f || it.scaledDensity != 1.25f) {
                    it.density = 1f
                    it.scaledDensity = 1.25f
                    it.densityDpi = DisplayMetrics.DENSITY_DEFAULT
                }

            }
        }
        return resources
    }

    /**
     * Comes from the application's viewModelProvider rather than one scoped to this activity, so
     * it is the model LauncherApplication holds.
     */
    private val appModel: AppViewModel by lazy {
        LauncherApplication.me.viewModelProvider[AppViewModel::class.java]
    }

    var index_p: Int = 0

    private val mH by lazy { Handler(Looper.getMainLooper()) }

    fun hiddeBackground(hidde: Boolean) {}

    /** True while the home screen is in front (from onResume until the user leaves). */
    fun isHostTop() = alreadyOnHome

    /**
     * Posts to appModel.alreadyOnHome only on a real change, so repeated onResume calls publish
     * nothing; postValue allows setting it from any thread.
     */
    var alreadyOnHome = false
        set(value) {
            if (field != value) {
                field = value
                appModel.alreadyOnHome.postValue(value)
            }
        }

    /**
     * Clearing both before and after super leaves the bundle empty, so no saved view or fragment
     * state reaches a recreated activity.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.clear()
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    /**
     * Both location requests use request code 101 and ask only when the permission is not yet
     * granted.
     */
    fun checkAndRequestCoarseLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 权限尚未被授予，向用户请求权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 101)
        }
    }

    fun checkAndRequestFineLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 权限尚未被授予，向用户请求权限
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
        }
    }


    @SuppressLint("WrongConstant", "UseSwitchCompatOrMaterialCode")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("Home", "MainActivity --->>> onCreate  this: $this  ")
        setContentView(R.layout.activity_main)
        // 设置状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // 设置状态栏属性以与导航栏自动集成
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )

        // 添加标志
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // 设置透明状态栏和导航栏
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // 检查并请求权限
        checkAndRequestCoarseLocationPermission()
        checkAndRequestFineLocationPermission()

        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Invokes setNotificationListenerAccessGranted by name on nm, passing this package's
        // MediaManager component and true; whether it took effect is checked 150 ms later.
        ReflexMethod("setNotificationListenerAccessGranted")
            .setupClass(NotificationManager::class.java)
            .target(nm)
            .params(
                ComponentName(packageName, MediaManager::class.java.canonicalName),
                true
            )
            .call()

        // 2. 检查是否已启用
        mH.postDelayed({
            // If this package is still absent from the enabled listeners, the system listener
            // settings screen is opened for the user.
            val packages = NotificationManagerCompat.getEnabledListenerPackages(this)
            if (!packages.contains(packageName)) {
                // 3. 跳转到系统设置页（需用户手动开启）
                openNotificationAccess()
            }
        }, 150)

        // Reads persist.lsec.themetype, 0 when unset; 1 or 2 loads the matching skin file, e.g. 2
        // gives 02.skin in the app directory, and any other value clears the skin.
        val skinIndex = Utils.getPropForInt("persist.lsec.themetype", 0)
        if (skinIndex in 1..2) {
            LauncherApplication.me.mLauncherModel.update()
            val path = FileUtils.makeAppDirPath(this, "0$skinIndex.skin")
            SkinCore.skinCore().setupNewSkin(path)
        } else {
            SkinCore.skinCore().clear()
        }

        mWallpaper = findViewById(R.id.home_wallpaper)
        mWallpaper?.setFactory(this)
        wallpaperTitle = appModel.defWallpaper.value
        // Runs for the current value and for each change. getIdentifier returns 0 for a name with
        // no drawable, so such a name changes neither the image, the system wallpaper nor the
        // skin.
        appModel.defWallpaper.observe(this) {
            val id = resources.getIdentifier(it, "drawable", packageName)
            if (id > 0) {
                mWallpaper?.setImageResource(id)
                // The system wallpaper is written only while mSetWallpaper is true; the flag is
                // reset after the write, so later changes only update the on-screen switcher.
                val setWallpaper = appModel.mSetWallpaper.value == true
                wallpaperTitle = it
                if (setWallpaper) {
                    // apply the system wallpaper off the main thread
                    Handler(HandlerThread("setWall").apply { start() }.looper).postDelayed({
                        wallpaperManager.setResource(id)
                        if (appModel.mSetWallpaper.value == true) appModel.mSetWallpaper.postValue(false)
                        // The thread served this one change; it ends here.
                        Looper.myLooper()?.quitSafely()
                    }, 200)
                }
                // wallpaper_def clears the skin and wallpaper_01 loads 01.skin; any other name
                // keeps whichever skin is active.
                if (it == "wallpaper_def") {
                    SkinCore.skinCore().clear()
                } else if (it == "wallpaper_01") {
                    val path = FileUtils.makeAppDirPath(this, "01.skin")
                    SkinCore.skinCore().setupNewSkin(path)
                }
            }
        }
    }

    /**
     * A MAIN intent arriving while home is already in front is handed to the host fragment as a
     * back press; otherwise the intent only reaches super.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (alreadyOnHome) {
            if (intent?.action == Intent.ACTION_MAIN) {
                (supportFragmentManager.findFragmentById(R.id.host_fragment) as? BaseFragment)?.onBackPressed()
            }
        }
    }

    override fun makeView(): View {
        val imageView = ImageView(this)
        // Opaque black shows behind the image, which is stretched to fill.
        imageView.setBackgroundColor(Color.BLACK)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return imageView
    }


    /**
     * The fragment consumes the press by returning true; no fragment, one that is not a
     * BaseFragment, or a false result falls through to the default handling.
     */
    override fun onBackPressed() {
        val fragment = (supportFragmentManager.findFragmentById(R.id.host_fragment) as? BaseFragment)
        if (true != fragment?.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        Log.e("Home", "MainActivity --->>> onPause  this: $this")
        super.onPause()
    }

    /**
     * The theme index read here is only logged; alreadyOnHome is set after super, publishing true
     * only if it was false.
     */
    override fun onResume() {
        val index = Utils.getPropForInt("persist.lsec.themetype", 0)
        Log.e("Home11", "MainActivity --->>> onResume  index_p: $index_p  index:$index")
        super.onResume()
        alreadyOnHome = true
    }


    /**
     * The system calls this when the user chooses to leave, not on every pause, so alreadyOnHome
     * stays true across pauses without such a hint.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        alreadyOnHome = false
    }

    private fun openNotificationAccess() {
        startActivity(Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }


    fun startWallpaperActivity() {
        startActivityForResult(Intent(this, WallpaperActivity::class.java), 10_001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        Log.e("Home", "MainActivity --->>> onDestroy  this: $this")
        SkinHelper.clearAll()
        super.onDestroy()
    }
}
