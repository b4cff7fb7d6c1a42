/*
 * Runs the launcher's main page. It picks a media widget for the media_widget container from the
 * shared MainModel app id, and animates the media and pip cards when StyleModel.pipWindowShowing
 * changes. It also wires the dock buttons, follows the lamp state to switch skin and wallpaper,
 * and shows trip speed. The two width animations share one AnimatorSet field, so starting one
 * cancels whichever is running, and pipEnd records where the running one will leave the pip card.
 * Views are looked up in onViewCreated, so the animations and observers only work after it. The
 * trip listener is attached in onResume and removed in onPause, so speed and unit updates arrive
 * only while the page is resumed.
 */
package com.valdetra.launcher2.style

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.WallpaperManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.Settings
import com.valdetra.launcher2.base.CardModel
import com.valdetra.launcher2.base.ExpandModel
import com.valdetra.launcher2.style.media.StyleBtMusicWidget
import com.valdetra.launcher2.style.media.StyleMediaWidget
import com.valdetra.launcher2.style.media.StyleMusicWidget
import com.valdetra.launcher2.style.media.StyleOnlineWidget
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.launcher2.views.SpeedView
import com.valdetra.manger.AutoManager
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.main.MainModel

import qin.skin.SkinCore
import qin.utils.Utils

import syu.base.BaseFragment
import syu.base.PipWindow
import syu.utils.TransitionUtils

/**
 * @Description:模板-主页
 */
class StyleMain : BaseFragment(R.layout.auto_style_host_main_01) {
    companion object {
        const val EXPAND = "expand"
        const val CLOSE = "close"
    }

    var pipCard: CardView? = null
    var mediaCard: CardView? = null

    /**
     * Taken from the application's shared ViewModelProvider rather than this fragment's, so its
     * appId is the same instance other screens use, and it outlives this page.
     */
    val mainModel: MainModel by lazy {
        LauncherApplication.me.viewModelProvider.get(MainModel::class.java)
    }
    val mSettings by lazy {
        Settings(requireContext())
    }

    /**
     * One instance per widget type lives as long as the fragment. checkCardFragment returns these
     * same objects, so the != tests compare by identity, and a widget already shown is not swapped
     * for itself.
     */
    val mediaWidget = StyleMediaWidget()
    val musicWidget = StyleMusicWidget()
    val radioWidget = StyleRadioWidget()
    val btavWidget = StyleBtMusicWidget()
    val onlineWidget = StyleOnlineWidget()
    /**
     * Maps the current appId to a widget: 7 gives onlineWidget, 1 radioWidget, 3 btavWidget and 10
     * mediaWidget. Any other value, including null before the LiveData is set, gives musicWidget.
     * For example, appId 3 returns btavWidget.
     */
    private fun checkCardFragment(): CardFragment {
        return when (mainModel.appId.value) {
            7 -> {
                onlineWidget
            }
            1 -> {
                radioWidget
            }
            3 -> {
                btavWidget
            }
            10 -> {
                mediaWidget
            }
            10 -> {
                if (MediaManager.mMediaApp.value!!.isValid()) {
                    mediaWidget
                } else {
                    musicWidget
                }
            }
            else -> {
                musicWidget
            }
        }
    }
    /**
     * Applies checkCardFragment's choice once. An empty container gets the widget through
     * replayContent, and a different CardFragment already there is replaced with a fade through
     * TransitionUtils. Anything else in the container is left alone.
     */
    private fun fixFragment() {

        var fragment = childFragmentManager.findFragmentById(R.id.media_widget)
        var cardFragment = checkCardFragment()
        if (fragment == null) {

            replayContent(R.id.media_widget, cardFragment)
        } else {
            if (fragment is CardFragment && fragment != cardFragment) {
                TransitionUtils.startFragmentWithAnimator(
                    fragment,
                    cardFragment,
                    R.anim.fade_enter,
                    R.anim.fade_exit
                )
            }
        }

    }
    /**
     * Shared by both width animations. Each one cancels the previous set before replacing it, so
     * only one width animation runs at a time.
     */
    var animatorSet : AnimatorSet? =null
    /** The pip card's visibility at the end of the running animateMediaCardWidth animation. */
    var pipEnd = View.VISIBLE
    /**
     * Toggles the media card's width to make room for the pip card. A visible pip card makes the
     * media card grow from widthMedia to widthMedia plus margin, and the pip card ends GONE.
     * Otherwise the media card shrinks back and the pip card is shown at the start. For example,
     * with widthMedia 600 and margin 400, a visible pip card runs 600 to 1000. Returns at once
     * before onViewCreated has found media_card.
     */
    fun animateMediaCardWidth(callback: (Int) -> Unit) {
        if (mediaCard==null){
            return
        }
        // Cancelling a running AnimatorSet also calls its onAnimationEnd listeners. The
        // interrupted animation therefore still sets its end visibility and invokes its callback
        // before the new one starts.
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        val widthMedia = resources.getDimension(R.dimen.auto_style_host_widget_width)
        val margin = resources.getDimension(R.dimen.style_margin_470)

        var startWidth = 0f + widthMedia + margin
        var endWidth = widthMedia
        // Captured once, so every listener below acts on the state at the start, not on changes
        // made while the animation runs.
        val visibility = pipCard!!.visibility
        if (visibility == View.VISIBLE){
            startWidth = widthMedia
            endWidth = 0f + widthMedia + margin
        }
        pipEnd = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
        Log.d("gdyy", " test1 start = $startWidth end = $endWidth visibility = $visibility")
        val valueAnimator = ValueAnimator.ofFloat(startWidth, endWidth)
        valueAnimator.addUpdateListener {
            // The width is rewritten every frame and pushed through the parent's updateViewLayout
            // so the new size is laid out. A card without a ViewGroup parent is not relaid.
            val lp: ViewGroup.LayoutParams = mediaCard!!.layoutParams
            lp.width = (it.animatedValue as Float).toInt()
            mediaCard?.parent?.let {
                if (it is ViewGroup){
                    it.updateViewLayout(mediaCard!!, lp)
                }
            }

        }
        animatorSet?.play(valueAnimator)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
               // Showing happens at the start, so the pip card appears while the media card
               // shrinks toward widthMedia. Hiding waits for the end.
               if (visibility == View.GONE){
                   pipCard?.visibility = View.VISIBLE
               }
            }
            override fun onAnimationEnd(animation: Animator) {
               // The callback gets the pip card's new visibility: GONE after a hide, VISIBLE (0)
               // after a show.
               if(visibility == View.VISIBLE){
                   pipCard?.visibility = View.GONE
                   callback.invoke(View.GONE)
               }else{
                   callback.invoke(View.VISIBLE)
               }
            }
            override fun onAnimationCancel(animation: Animator) {
            }
            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // Uses a decelerate factor of 2 when startWidth is positive, otherwise the default factor
        // of 1.
        animatorSet?.interpolator =
            if (startWidth > 0) DecelerateInterpolator(2.0f) else DecelerateInterpolator()
        animatorSet?.duration = 500
        animatorSet?.start()
    }
    /**
     * Same pattern as animateMediaCardWidth, but animates pipCard's own width between 0 and
     * auto_style_host_pip_width.
     */
    fun animatePipCardWidth(callback: (Int) -> Unit) {
        if (pipCard==null){
            return
        }
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        val width = resources.getDimension(R.dimen.auto_style_host_pip_width)
        var startWidth = width
        var endWidth = 0f
        val visibility = pipCard!!.visibility
        // Any state other than VISIBLE, INVISIBLE included, animates the card open from 0 to the
        // pip width. Only VISIBLE animates it closed.
        if (visibility != View.VISIBLE){
            startWidth = 0f
            endWidth = width
        }
        val valueAnimator = ValueAnimator.ofFloat(startWidth, endWidth)
        valueAnimator.addUpdateListener {
            val lp: ViewGroup.LayoutParams = pipCard!!.layoutParams
            lp.width = (it.animatedValue as Float).toInt()
            pipCard?.parent?.let {
                if (it is ViewGroup){
                    it.updateViewLayout(pipCard!!, lp)
                }
            }

        }
        animatorSet?.play(valueAnimator)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (visibility == View.GONE){
                    pipCard?.visibility = View.VISIBLE
                }
            }
            override fun onAnimationEnd(animation: Animator) {
                // The callback fires only on the show path; after a hide the card is just set to
                // GONE.
                if(visibility == View.VISIBLE){
                    pipCard?.visibility = View.GONE
                }else{
                    callback.invoke(View.VISIBLE)
                }
            }
            override fun onAnimationCancel(animation: Animator) {

            }
            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animatorSet?.interpolator =
            if (startWidth > 0) DecelerateInterpolator(2.0f) else DecelerateInterpolator()
        animatorSet?.duration = 500
        animatorSet?.start()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pipCard = view.findViewById(R.id.pip_app_card)
        mediaCard = view.findViewById(R.id.media_card)
        mSpeedView = view.findViewById(R.id.speed_view)
        Log.d("gdyy"," 00 onViewCreated ")
        if (mSpeedView!=null){
            Log.d("gdyy"," 11 onViewCreated mSpeedView!=null")
        }
        // Repeats fixFragment's selection on each appId emission. The appid argument itself is not
        // read, because checkCardFragment reads mainModel.appId directly.
        mainModel.appId.observe(viewLifecycleOwner) { appid ->
            var fragment = childFragmentManager.findFragmentById(R.id.media_widget)
            var cardFragment = checkCardFragment()
            if (fragment == null) {

                replayContent(R.id.media_widget, cardFragment)
            } else {
                if (fragment is CardFragment && fragment != cardFragment) {
                    TransitionUtils.startFragmentWithAnimator(
                        fragment,
                        cardFragment,
                        R.anim.fade_enter,
                        R.anim.fade_exit
                    )
                }
            }
        }
        // LiveData delivers to the observer only once the view lifecycle is started, so this call
        // fills the container straight away from the current appId.
        fixFragment()
        StyleModel.pipWindowShowing.observe(viewLifecycleOwner, Observer {
            val vis = if (it) View.VISIBLE else View.GONE
            // The animation runs only when the card's visibility, or the end of the running
            // animation, has to change. The loop below runs on every emission.
            if ((if (animatorSet?.isRunning == true) pipEnd else pipCard?.visibility) != vis) {
                // The callback gets the pip card's final visibility and forwards it to the
                // PipWindow in pip_content as onHideWindow or onShowWindow. If that container
                // holds anything else, nothing is notified.
                animateMediaCardWidth {
                    val pipWindow = childFragmentManager.findFragmentById(R.id.pip_content)
                    if (pipWindow is PipWindow) {


                        if (it==View.GONE){
                            pipWindow.onHideWindow()
                        }else{
                            pipWindow.onShowWindow()
                        }

                        Log.d("gdyy", "pipWindowShowing visibility = $it")
                    }
                }
            }

            // Any child PipWindow is stored on the launcher model. When the pip window is hidden,
            // CardModel fragments expand; when it is shown, ExpandModel fragments close. A
            // fragment that implements both gets only the call that matches the current value.
            childFragmentManager.fragments.forEach { fragment ->
                if (fragment is PipWindow) {
                    LauncherApplication.me.mLauncherModel.pipWindow = fragment

                }
                if (!it && fragment is CardModel) {
                    fragment.expand()
                } else if (it && fragment is ExpandModel) {
                    fragment.close()
                }
            }

        })

        //应用
        view.findViewById<View>(R.id.iv_app)?.setOnClickListener {
            StyleHost.viewPage?.setCurrentItem(2, false)
        }
        view.findViewById<View>(R.id.iv_app)?.setOnLongClickListener {
            // A false value starts the pip window. True or null instead toggles the overlay, and a
            // null overlay value counts as off, so it becomes true.
            if (StyleModel.pipWindowShowing.value == false) {
                StyleModel.pipWindowShowing.postValue(true)
            } else {
                StyleModel.pipOverlayShowing.postValue(StyleModel.pipOverlayShowing.value != true)
            }
            true
        }
        //主题
        view.findViewById<View>(R.id.iv_theme)?.setOnClickListener {themeButton->
            val location = IntArray(2)
            themeButton.getLocationOnScreen(location)
            // The dialog is given the button's screen coordinates from getLocationOnScreen, x
            // first, then y.
            ThemeDialog(location[0],location[1]).show(requireActivity().supportFragmentManager,"Theme")
        }
        //均衡器
        view.findViewById<View>(R.id.iv_eq)?.setOnClickListener {
            startActivity(Intent("com.valdetra.eq"))
        }
        //蓝牙
        view.findViewById<View>(R.id.iv_bt)?.setOnClickListener {
            startActivity(Intent("com.valdetra.bt"))
        }
        //地图
        view.findViewById<View>(R.id.iv_navi)?.setOnClickListener {
            Log.i("gdy"," iv_navi  **")
            AutoManager.requestInstance().mainController.navi()
        }
        //设置
        view.findViewById<View>(R.id.iv_set)?.setOnClickListener {
            startActivity(Intent("com.valdetra.settings"))
        }
        //悬浮盒子
        view.findViewById<View>(R.id.iv_box)?.setOnClickListener {
            // Toggles the overlay. A null value counts as hidden, so the first press posts true.
            StyleModel.pipOverlayShowing.postValue(!(StyleModel.pipOverlayShowing.value == true))
        }


        //模板主题切换

                var themetype = 0
                // 0白天，1晚上
                LauncherApplication.me.mainModel.isLampOn()
                    .observe(viewLifecycleOwner, Observer {
                        // Lamp on selects themetype 1, which applies the skin at skin01Path. Lamp
                        // off selects 0, which clears the skin.
                        themetype = if (it) 1 else 0
                        if (themetype == 0) {
                            SkinCore.skinCore().clear()
                        } else if (themetype == 1) {
                            SkinCore.skinCore().setupNewSkin(LauncherApplication.me.skin01Path)

                        }
                        // The wallpaper drawable is looked up by name, wallpaper_def0 or
                        // wallpaper_def1, in the launcher package. getIdentifier returns 0 when no
                        // such drawable exists.
                        var resId: Int =resources.getIdentifier("wallpaper_def"+themetype, "drawable", LauncherApplication.me.packageName);
                        wallpaperManager.setResource(resId)
                        LauncherApplication.me.mLauncherModel.update()
                        // The chosen type is written as the string 0 or 1 to a persistent system
                        // property, after the skin and wallpaper have changed.
                        Utils.writeSystemProperties("persist.lsec.themetype", themetype.toString())
                    })

    }

    /**
     * Built from the application object, so it holds no reference to this fragment's activity.
     */
    private val wallpaperManager by lazy {

        WallpaperManager.getInstance(LauncherApplication.me)
    }

    var  mSpeedView: SpeedView? =null
    /**更新速度
     * @param speed
     */
    fun updateSpeed(speed: Int, notify: Boolean = true) {
        Log.d("gdyy", " 11  ** updateSpeed speed = $speed")
        // mSpeedView is null before onViewCreated, and any update that arrives then is dropped.
        mSpeedView?.speed = speed
    }

    override fun onResume() {
        super.onResume()
        // Paired with the removal in onPause, so the trip manager holds this listener only while
        // the page is resumed.
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
    }
    override fun onPause() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onPause()

    }
    val mListener = object : TripManager.SimpleTripListener() {
        override fun onSpeedChanged(speed: Int) {
            updateSpeed(speed)
        }

        override fun onUnitChanged(unit: Int) {
            // A unit of 1 shows the mph label, and every other value shows km/h. requireView needs
            // a live view, which the resume and pause pairing provides.
            var tvSpeedUnit= requireView().findViewById<View>(R.id.style_main_speed_unit)  as? TextView
            tvSpeedUnit?.setText(getText(if (unit == 1) R.string.speed_unit_mph else R.string.speed_unit_km_h))

        }
    }
}
