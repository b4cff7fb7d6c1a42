package com.valdetra.launcher2

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valdetra.launcher2.Home2.commands
import com.valdetra.launcher2.Home2.idle
import com.valdetra.launcher2.apps.AllApps
import com.valdetra.launcher2.apps.RecentApps
import com.valdetra.launcher2.base.Host
import com.valdetra.launcher2.base.MainFragment
import com.valdetra.launcher2.base.SideFragment
import com.valdetra.launcher2.bt.BtAvControlBar
import com.valdetra.launcher2.radio.RadioControlBar
import com.valdetra.launcher2.style.StyleApps
import com.valdetra.launcher2.style.StyleHost1920
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J52-J55 and O2/O7: the hosts of the other versions, each put into a plain activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class OtherHostsTest {
    private var controller: ActivityController<FragmentActivity>? = null

    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() { controller?.pause()?.stop()?.destroy() }

    private fun host(f: Fragment): FragmentActivity {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controller = it }.get()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idle(600)
        return a
    }

    @Test
    fun earlierHostShowsSourceBarAndSidePanel() {
        val a = host(Host())
        Home2.frag<SideFragment>(a)
        Home2.frag<AllApps>(a)
        Home2.frag<RecentApps>(a)
        Home2.frag<MainFragment>(a).requireView().findViewById<View>(R.id.mode_radio).performClick()
        idle(300)
        assertTrue(commands.contains("openAppId 1"))
        assertTrue(Home2.frag<RadioControlBar>(a).requireView().isShown)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun earlierHostBarsBearAMissingCoverAndALeftRadioBar() {
        val a = host(Host())
        val main = Home2.model(MainModel::class.java)
        main.city.value = "Graz"
        main.appId.value = 3
        idle(300)
        Home2.model(BluetoothModel::class.java).iconPath.value = "/no/such/cover.png"
        idle()
        assertTrue(Home2.frag<BtAvControlBar>(a).requireView().findViewById<ImageView>(R.id.media_icon).drawable != null)
        main.appId.value = 1
        idle(600)
        val thrown = HomeRig.uncaught {
            Home2.model(RadioModel::class.java).mFreq.value = 9420
            controller!!.pause().stop().destroy()
            controller = null
            HomeRig.settle()
        }
        assertEquals(emptyList<Throwable>(), thrown)
    }

    @Test
    fun resolutionVariantHostOpensOnTheDrawer() {
        val a = host(StyleHost1920())
        assertTrue(Home2.frag<StyleApps>(a).requireView().isShown)
        a.findViewById<View>(R.id.iv_navi).performClick()
        a.findViewById<View>(R.id.iv_eq).performClick()
        assertTrue(commands.containsAll(listOf("navi", "sendOnClick 545")))
    }

    @Test
    fun oldHostShowsTheOldHomeWithItsMediaPopup() {
        StyleModel.pipWindowShowing.value = true
        val a = host(com.valdetra.launcher.style.StyleHost1920())
        val home = Home2.frag<com.valdetra.launcher.style.StyleHome>(a)
        assertTrue(home.requireView().isShown)
        Home2.frag<com.valdetra.launcher.style.StyleHotseatList>(a)
        Home2.frag<com.valdetra.launcher.style.StyleCarSpeed>(a)
        home.requireView().findViewById<View>(R.id.media_check_show_btn).performClick()
        shadowOf(a.application).latestPopupWindow.contentView.findViewById<View>(R.id.btn_check_radio).performClick()
        assertTrue(commands.contains("openAppId 1"))
        idle(600)
        assertTrue(Home2.frag<StyleRadioWidget>(a).requireView().isShown)
    }
}
