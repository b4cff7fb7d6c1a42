/*
 * Hosts a media screen whose header and content containers are swapped whenever a shared model's
 * app id changes, and keeps a radio group in step in both directions. The app id observer replaces
 * the child fragments and checks the matching button while isSwitching is set. This lets the check
 * listener tell those programmatic checks apart from user taps, which it turns into openAppId
 * requests. A second observer blocks or allows taps on the buttons depending on the
 * picture-in-picture app's package. After the first sized layout, the card and content are fitted
 * below the header, and mSlideState shows or hides the content.
 */
package com.valdetra.launcher2.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData

import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.bt.BtAvControlBar
import com.valdetra.launcher2.media.MediaController
import com.valdetra.launcher2.music.MusicBrowser
import com.valdetra.launcher2.music.MusicControlBar
import com.valdetra.launcher2.radio.RadioBrowser
import com.valdetra.launcher2.radio.RadioControlBar
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel

import syu.base.BaseFragment

class MainFragment : BaseFragment(R.layout.main_content_layout) {

    /**
     * Comes from the application-wide provider, so this app id is shared with anything else using
     * that provider rather than scoped to this fragment.
     */
    private val mainModel by lazy {
        LauncherApplication.me
            .viewModelProvider[MainModel::class.java]
    }

    val TAG = "Main"
    var widgetsLayout: LinearLayout? = null
    var modeGroup: RadioGroup? = null
    /**
     * Starts as false, so its observer hides the content container as soon as it is registered.
     */
    val mSlideState = MutableLiveData(false)
    /**
     * Stays true from the start of an app id switch until 100 ms after it, and radio group checks
     * seen during that time are treated as programmatic.
     */
    var isSwitching = false
    /**
     * Both stay 0 until the first layout pass in which the widget layout has a nonzero size.
     */
    var mWidth: Int = 0
    var mHeight: Int = 0
    val mHandler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        mainModel.appId.observe(viewLifecycleOwner) {
            Log.e(TAG, "------  TO AppId: $it Media: ${MediaManager.mMediaApp.value} ")
            isSwitching = true
            // Ids 1, 8, 3 and 10 each get their own header, content and button; any other id falls
            // back to the music header and browser and unchecks the group.
            when (it) {
                1 -> {
                    replayController(RadioControlBar.me)
                    replayContent(RadioBrowser.me)
                    modeGroup?.check(R.id.mode_radio)
                }

                8 -> {
                    replayController(MusicControlBar.me)
                    replayContent(MusicBrowser.me)
                    modeGroup?.check(R.id.mode_music)
                }

                3 -> {
                    // The hosted bar is kept, so a repeated id replays nothing.
                    replayController(childFragmentManager.findFragmentById(R.id.widget_header) as? BtAvControlBar ?: BtAvControlBar())
                    replayContent(EmptyFragment.me)
                    // Posted, so the content container is hidden only after this observer has
                    // returned.
                    mSlideState.postValue(false)
                    modeGroup?.check(R.id.mode_btav)
                }

                10 -> {
                    replayController(MediaController.me)
                    replayContent(EmptyFragment.me)
                    mSlideState.postValue(false)
                    modeGroup?.check(R.id.mode_third)
                }

                else -> {
                    replayController(MusicControlBar.me)
                    replayContent(MusicBrowser.me)
                    // clearCheck fires the listener with -1, which maps to no id and is ignored.
                    modeGroup?.clearCheck()
                }
            }
            // The reset is delayed, so a user tap within those 100 ms is ignored as well.
            mHandler.postDelayed({ isSwitching = false }, 100)
        }

        modeGroup?.setOnCheckedChangeListener { _, checkedId ->
            var realId = -1

            when (checkedId) {
                R.id.mode_radio -> {
                    realId = 1
                }

                R.id.mode_music -> {
                    realId = 8
                }

                R.id.mode_btav -> {
                    realId = 3
                }

                R.id.mode_third -> {
                    realId = 10
                }
            }
            // 如果不是人为点击，就不做任何动作
            if (!isSwitching && realId > 0) {
                val currentId = mainModel.appId.value
                // Reopening the app that is already current is skipped; a null value means no id
                // has been set yet, so the request is always sent.
                if (currentId == null || currentId != realId) {
                    AutoManager.requestInstance().openAppId(realId)
                }
            }
        }

        LauncherApplication.me.pipApp.observe(viewLifecycleOwner) {
            val fragment = childFragmentManager.findFragmentById(R.id.pip_content)
            val pManager = requireContext().packageManager
            // Looks for an activity in the picture-in-picture package that is both a launcher
            // entry and in the maps category; a package with no such activity gives an empty list
            // and blocks the buttons.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addCategory(Intent.CATEGORY_APP_MAPS)
            intent.setPackage(it.componentName.packageName)
            val list = pManager.queryIntentActivities(intent, 0)
            val isCheckable = list.size > 0

            Log.e(TAG, "------  TO PIP: ${list.size}  isCheckable: $isCheckable")
            // A button that is not clickable no longer gets checked by taps, but check calls from
            // the app id observer still change it.
            requireView().findViewById<RadioButton>(R.id.mode_music).isClickable = isCheckable
            requireView().findViewById<RadioButton>(R.id.mode_btav).isClickable = isCheckable
            requireView().findViewById<RadioButton>(R.id.mode_radio).isClickable = isCheckable
            requireView().findViewById<RadioButton>(R.id.mode_third).isClickable = isCheckable
        }
    }

    private fun replayController(target: Fragment) {
        // The hosted fragment is compared by identity, so a shared instance is swapped in only
        // when a different one is showing; the commit is queued and still goes through after state
        // is saved.
        if (childFragmentManager.findFragmentById(R.id.widget_header) == target) return
        childFragmentManager
            .beginTransaction()
            .replace(R.id.widget_header, target)
            .setReorderingAllowed(true)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commitAllowingStateLoss()
    }

    private fun replayContent(target: Fragment) {
        if (childFragmentManager.findFragmentById(R.id.widget_main) == target) return
        childFragmentManager
            .beginTransaction()
            .replace(R.id.widget_main, target)
            .setReorderingAllowed(true)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commitAllowingStateLoss()
    }

    /**
     * Writes the new size into the view's current layout params and hands them back to the parent
     * so it lays the view out again; a null view is ignored.
     */
    fun updateLayout(view: View?, w: Int, h: Int, visibility: Int = View.VISIBLE) {
        view?.apply {
            val lp = layoutParams
            lp.width = w
            lp.height = h
            (parent as? ViewGroup)?.updateViewLayout(this, lp)
        }
    }

    private fun initViews() {
        widgetsLayout = requireView().findViewById(R.id.widget_layout)
        modeGroup = requireView().findViewById(R.id.widget_modes)
        // Global layout can fire many times, so the listener waits for a nonzero size and then
        // removes itself, making the sizing run once.
        widgetsLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (widgetsLayout!!.width > 0 && widgetsLayout!!.height > 0) {

                    widgetsLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    mWidth = requireView().width
                    mHeight = requireView().height

                    val headerHeight = requireView().findViewById<View>(R.id.widget_header).height
                    // For example, a root 720 px tall with a 120 px header gives 600 px to both
                    // the card and the content container.
                    val contentHeight = mHeight - headerHeight
                    updateLayout(requireView().findViewById(R.id.main_card), mWidth, contentHeight)
                    updateLayout(
                        requireView().findViewById(R.id.widget_main),
                        mWidth,
                        contentHeight,
                        if (mSlideState.value == true) View.VISIBLE else View.GONE
                    )
                }
            }
        })

        mSlideState.observe(viewLifecycleOwner) {
            val content = requireView().findViewById<View>(R.id.widget_main)
            Log.e(TAG, "------------------observe $it - ${content.visibility}")
            // Visibility is written only when it differs from the state, so a repeated value
            // changes nothing.
            if (it && content.visibility == View.GONE) {
                content.visibility = View.VISIBLE
            } else if (!it && content.visibility == View.VISIBLE) {
                content.visibility = View.GONE
            }
        }
    }

}
