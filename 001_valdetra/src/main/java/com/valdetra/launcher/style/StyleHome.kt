/*
 * Runs the launcher home screen. It restores the saved layout order, skin theme and time-page
 * position from shared preferences, and keeps a media card in a child container that matches the
 * active source id. Layout and theme values flow through LiveData on the shared AppViewModel; each
 * observer writes the new value back to preferences before applying it, so the stored choice
 * always tracks the model. Source changes arrive on mainModel.appId and wait 500 ms before the
 * child fragment is swapped and the popup buttons are re-marked. Choosing a source in the popup
 * asks AutoManager to open it rather than swapping the card directly, so the card changes once
 * appId reports the new source.
 */
package com.valdetra.launcher.style

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.UNSET
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2

import com.valdetra.launcher2.AppViewModel
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.MainActivity
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.FragmentPagerAdapter
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.style.media.StyleBtMusicWidget
import com.valdetra.launcher2.style.media.StyleMediaWidget
import com.valdetra.launcher2.style.media.StyleMusicWidget
import com.valdetra.launcher2.style.media.StyleOnlineWidget
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.launcher.utils.changeFragment
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.Utils

import kotlin.math.abs
import kotlin.math.max

import qin.skin.SkinCore

import syu.base.BaseFragment
import syu.utils.FileUtils
import syu.utils.MediaManager

/**
 * Acts as the click listener for the four source buttons in the popup, and for IGoApps callers it
 * starts StyleAppsActivity.
 */
class StyleHome : BaseFragment(R.layout.auto_style_host_home_legacy), View.OnClickListener,
    IGoApps {
    /**
     * Built on first access; its appId picks both the media card and the selected popup button.
     */
    val mainModel: MainModel by lazy { createMainModel() }
    /**
     * Taken from the application-wide ViewModelProvider rather than this fragment's, so viewStyle
     * and themeStyle outlive this fragment's view and are shared with anything else using that
     * provider.
     */
    private val appModel: AppViewModel by lazy {
        LauncherApplication.me.viewModelProvider
            .get(AppViewModel::class.java)
    }


    /**
     * Preference keys holding the layout order (0 to 3) and the skin number (0 means no skin).
     */
    private val viewSelectString = "CURRENT_VIEW_STYLE_SELECT"
    private val themeSelectString = "CURRENT_THEME_STYLE_SELECT"

    private var leftAppListView: View? = null
    private var carSpeedView: View? = null
    /**
     * requireContext means this must first be touched while attached; the only use is in onClick.
     */
    private val mediaFocusManager: MediaManager? by lazy { MediaManager.createManager(requireContext(),"Media")}
    private var mediaCheckShowBtn: ImageView? = null
    private var mediaPopupWindow:PopupWindow?=null
    private var btnCheckMusic:View? = null
    private var btnCheckRadio:View? = null
    private var btnCheckBtav:View? = null
    private var btnCheckOnline:View? = null

    private var timePageView: ViewPager2? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a sidebar the root is pushed down by the system status bar height, read from a
        // system property with 60 as the fallback.
        if (!resources.getBoolean(R.bool.host_has_sidebar)) {
            view.setPadding(
                view.paddingLeft,
                Utils.getPropForInt("sys.lsec.status_bar_height", 60),
                view.paddingRight,
                view.paddingBottom
            )
        }
        // Set synchronously before any observer is registered, so the first themeStyle observer
        // call sees the stored skin (default 0).
        appModel.themeStyle.value = sharedPreferences.getInt(themeSelectString, 0)
        leftAppListView = view.findViewById(R.id.hotseat_app_list)
        carSpeedView = view.findViewById(R.id.auto_car_speed)
        mediaCheckShowBtn = view.findViewById(R.id.media_check_show_btn)
        // Inflated without a parent, so the popup gets its size from the WRAP_CONTENT width and
        // height set below.
        val popView = layoutInflater.inflate(R.layout.media_check_popup_view,null,false)
        mediaPopupWindow = PopupWindow(popView).apply {
            width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            // A focusable popup takes key and touch focus, so a tap outside or the back key closes
            // it.
            isFocusable = true
            isOutsideTouchable
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnDismissListener { mediaPopupWindow?.dismiss()}
        }
        btnCheckMusic = popView?.findViewById(R.id.btn_check_music)
        btnCheckRadio = popView?.findViewById(R.id.btn_check_radio)
        btnCheckBtav = popView?.findViewById(R.id.btn_check_btav)
        btnCheckOnline = popView?.findViewById(R.id.btn_check_online)
        // All four buttons go to onClick, which maps them to source ids 8, 1, 3 and 7.
        popView?.findViewById<View>(R.id.btn_check_music)?.setOnClickListener(this)
        popView?.findViewById<View>(R.id.btn_check_radio)?.setOnClickListener(this)
        popView?.findViewById<View>(R.id.btn_check_btav)?.setOnClickListener(this)
        popView?.findViewById<View>(R.id.btn_check_online)?.setOnClickListener(this)
        // Each tap opens the popup anchored just below the show button.
        mediaCheckShowBtn?.setOnClickListener { mediaPopupWindow?.showAsDropDown(mediaCheckShowBtn) }

        timePageView = view.findViewById(R.id.time_viewpager)
        timePageView?.apply {
            setPageTransformer(zoomFadeTransformer)
            val fragmentArray = mutableListOf<Fragment>().apply {
                add(StyleWeatherTime1())
                add(StyleWeatherTime2())
            }
            adapter = FragmentPagerAdapter(fragmentArray, requireActivity())
            // Restores the saved page without animation (default page 0). The callback is
            // registered afterwards, so this restore does not rewrite the preference.
            setCurrentItem(sharedPreferences.getInt(TIME_VIEW_PAGER_POSITION,0),false)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    sharedPreferences.edit().putInt(TIME_VIEW_PAGER_POSITION,position).apply()
                }
            })
        }

        // Posted rather than set, so the first changeLayoutStyle call runs on a later main-thread
        // pass. The observer then saves and applies every later value as well.
        appModel.viewStyle.postValue(sharedPreferences.getInt(viewSelectString, 0))
        appModel.viewStyle.observe(viewLifecycleOwner) {
            sharedPreferences.edit().putInt(viewSelectString, it).apply()
            changeLayoutStyle(it)
        }
        appModel.themeStyle.observe(viewLifecycleOwner) {
            sharedPreferences.edit().putInt(themeSelectString, it).apply()
            // Skin 0 clears any skin. Any other value n loads "0n.skin" from the app directory, so
            // 2 gives "02.skin" and 12 gives "012.skin". Either way, the default wallpaper name is
            // posted afterwards.
            if (it == 0) {
                SkinCore.skinCore().clear()
            } else {
                SkinCore.skinCore().setupNewSkin(
                    FileUtils.makeAppDirPath(
                        requireContext(),
                        "0$it.skin"
                    )
                )
            }
            appModel.defWallpaper.postValue("wallpaper_def")
        }

        // Debounce media widget swaps while the app id is changing
        mainModel.appId.observe(viewLifecycleOwner) {
            // Each change cancels the pending swap and schedules a new one, so a burst of changes
            // within 500 ms ends in one swap that uses the latest appId.
            mh?.removeCallbacks(fixFragment)
            mh?.postDelayed(fixFragment, 500)
        }

        // A long press on the background opens the wallpaper screen when the host is MainActivity,
        // and the press is consumed in every case.
        view.setOnLongClickListener {
            (requireActivity() as? MainActivity)?.startWallpaperActivity()
            true
        }
    }

    /**
     * The swap is deferred until the view lifecycle is resumed, so the child fragment transaction
     * is not run while the fragment is paused or stopped. The coroutine ends with the view
     * lifecycle.
     */
    private val fixFragment = Runnable {
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            fixFragment()
        }
    }

    private val mListener = AudioManager.OnAudioFocusChangeListener {  }

    /**
     * Shared by all the keys in this fragment and opened through the application context, so it
     * does not depend on the fragment being attached.
     */
    private val sharedPreferences by lazy { LauncherApplication.me.getSharedPreferences( "CarLauncher",Context.MODE_PRIVATE) }
    private val TIME_VIEW_PAGER_POSITION = "TIME_VIEW_PAGER_POSITION"

    /**
     * Pages within one page width of centre shrink and fade together. Position 0 gives scale 1 and
     * alpha 1, and position 0.1 gives scale 0.9 and alpha 0.5 + (0.15 / 0.25) * 0.5 = 0.8. From
     * 0.25 onward both stay at 0.75 and 0.5, and past 1 the page is hidden.
     */
    private val zoomFadeTransformer = ViewPager2.PageTransformer { page, position ->
        when {
            position < -1 -> page.alpha = 0f
            position <= 1 -> {
                val scaleFactor = max(0.75f, 1 - abs(position))
                page.apply {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    alpha = (0.5f + (((scaleFactor - 0.75f) / (1 - 0.75f)) * (1 - 0.5f)))
                }
            }
            else -> page.alpha = 0f
        }
    }


    /**
     * Each card is created once per fragment instance, so every swap hands changeFragment the same
     * object for a given source.
     */
    private val thirdWidget = StyleMediaWidget()
    private val musicWidget = StyleMusicWidget()
    private val radioWidget = StyleRadioWidget()
    private val btMusicWidget = StyleBtMusicWidget()
    private val onlineWidget = StyleOnlineWidget()

    private fun checkCardFragment():BaseFragment{
        // Id 10 has a card but no popup button. A null appId or any unlisted id falls back to the
        // music card.
        return when(mainModel.appId.value){
            10-> thirdWidget
            8->  musicWidget
            1-> radioWidget
            3-> btMusicWidget
            7-> onlineWidget
            else -> musicWidget
        }
    }

    /**
     * Reads what the container currently shows, picks the card for the current appId, swaps the
     * two, and then syncs the popup selection. It is normally reached through the debounced
     * Runnable above.
     */
    internal fun fixFragment() {
        val from = currentShowFragment(childFragmentManager,R.id.media_widget)
        val to = checkCardFragment()
        Log.e("Home","fixFragment  from: $from  to: $to")
        changeFragment(childFragmentManager,R.id.media_widget,from,to)
        updatePopWindowState()
    }

    private fun updatePopWindowState(){
        // Every button is cleared first, so id 10 or any unlisted id leaves no button selected.
        btnCheckMusic?.isSelected = false
        btnCheckRadio?.isSelected = false
        btnCheckBtav?.isSelected = false
        btnCheckOnline?.isSelected = false
        when(mainModel.appId.value){
            8->btnCheckMusic?.isSelected = true
            1->btnCheckRadio?.isSelected = true
            3->btnCheckBtav?.isSelected = true
            7->btnCheckOnline?.isSelected = true
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when(v.id){
            // Posts true only when the current value is exactly false, so a null value leaves the
            // overlay flag untouched.
            R.id.pip_apps_button-> if (StyleModel.pipOverlayShowing.value == false) StyleModel.pipOverlayShowing.postValue(true)
            R.id.btn_check_music,R.id.btn_check_radio,R.id.btn_check_btav,R.id.btn_check_online -> {
                val id = when(v.id){
                    R.id.btn_check_music ->8
                    R.id.btn_check_radio ->1
                    R.id.btn_check_btav ->3
                    R.id.btn_check_online ->7
                    else ->0
                }
                // Choosing the source that is already active only closes the popup. Otherwise,
                // music-stream focus is requested with AUDIOFOCUS_GAIN before the controller is
                // asked to open the new id.
                if (mainModel.appId.value != id){
                    mediaFocusManager?.requestAudioFocus(AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN,mListener)
                    AutoManager.requestInstance().mainController.openAppId(id)
                }
                mediaPopupWindow?.dismiss()
            }
        }
    }
    override fun gotoApps() {
        startActivity(Intent(activity,StyleAppsActivity::class.java))
    }

    /**
     * Style values outside 0 to 3 leave the constraints as they are, although the transition is
     * still started.
     */
    private fun changeLayoutStyle(style: Int) {
        // The root view must be a ConstraintLayout or this cast throws. Starting the transition
        // first makes the constraint changes below animate on the next layout pass.
        TransitionManager.beginDelayedTransition(view as ConstraintLayout)
        // Each style chains the three views left to right. The first is pinned to the parent start
        // (PARENT_ID) and each later one follows the previous one. The other start constraint is
        // UNSET so that only one applies. Orders: 0 is apps, speed, time; 1 is time, speed, apps; 2 is
        // speed, apps, time; 3 is time, apps, speed.
        when (style) {
            0 -> {
                (leftAppListView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToStart = PARENT_ID
                    startToEnd = UNSET
                    marginStart = 0
                    // Assigning the params back is what triggers a new layout. Changing the fields
                    // in place would not move the view until something else asked for layout.
                    leftAppListView?.layoutParams = this
                }
                (carSpeedView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToEnd = R.id.hotseat_app_list
                    startToStart = UNSET
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    carSpeedView?.layoutParams = this
                }
                (timePageView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToStart = UNSET
                    startToEnd = R.id.auto_car_speed
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    timePageView?.layoutParams = this
                }
            }
            1 -> {
                (timePageView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToEnd = UNSET
                    startToStart = PARENT_ID
                    marginStart = 0
                    timePageView?.layoutParams = this
                }
                (carSpeedView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToEnd = R.id.time_viewpager
                    startToStart = UNSET
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    carSpeedView?.layoutParams = this
                }
                (leftAppListView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToStart = UNSET
                    startToEnd = R.id.auto_car_speed
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    leftAppListView?.layoutParams = this
                }
            }
            2 -> {
                (carSpeedView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToEnd = UNSET
                    startToStart = PARENT_ID
                    marginStart = 0
                    carSpeedView?.layoutParams = this
                }
                (leftAppListView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToEnd = R.id.auto_car_speed
                    startToStart = UNSET
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    leftAppListView?.layoutParams = this
                }
                (timePageView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToStart = UNSET
                    startToEnd = R.id.hotseat_app_list
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    timePageView?.layoutParams = this
                }
            }
            3 -> {
                (timePageView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToEnd = UNSET
                    startToStart = PARENT_ID
                    marginStart = 0
                    timePageView?.layoutParams = this
                }
                (leftAppListView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToStart = UNSET
                    startToEnd = R.id.time_viewpager
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    leftAppListView?.layoutParams = this
                }
                (carSpeedView?.layoutParams as ConstraintLayout.LayoutParams?)?.apply {
                    startToStart = UNSET
                    startToEnd = R.id.hotseat_app_list
                    marginStart = resources.getDimensionPixelSize(R.dimen.x26)
                    carSpeedView?.layoutParams = this
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
