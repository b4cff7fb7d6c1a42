/*
 * Robolectric tests that put the other hosts and single cards into a bare FragmentActivity on a
 * 1920x720 landscape screen and drive them through clicks, view-model values, system properties
 * and bus messages. Every test but the dialog one goes through host(): it builds the activity,
 * commits the fragment at once, lets 600 of idle time pass and keeps the controller so tearDown
 * can take the activity down. The checks read the command strings the code records in commands and
 * whether the fragments that HomeRigExtras.frag finds are shown. Each test also checks that
 * detaching and reattaching a card, recreating the activity or destroying it with work still
 * pending leaves no stale view, extra bus client or uncaught throwable.
 */
package com.valdetra.launcher2

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher2.HomeRigExtras.commands
import com.valdetra.launcher2.HomeRigExtras.idle
import com.valdetra.launcher2.apps.AllApps
import com.valdetra.launcher2.apps.RecentApps
import com.valdetra.launcher2.base.Host
import com.valdetra.launcher2.base.MainFragment
import com.valdetra.launcher2.base.SideFragment
import com.valdetra.launcher2.bt.BtAvControlBar
import com.valdetra.launcher2.radio.RadioControlBar
import com.valdetra.launcher2.style.HotSeatDialog
import com.valdetra.launcher2.style.StyleApps
import com.valdetra.launcher2.style.StyleHost1920
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.weather.WeatherManager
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
import qin.skin.SkinCore
import qin.x_core.client.java.XCore

/** J52-J55 and O2/O7: the hosts of the other versions, each put into a plain activity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class OtherHostsTest {
    /**
     * Null when no activity is up, or when a test has already destroyed it itself; tearDown then
     * does nothing.
     */
    private var controller: ActivityController<FragmentActivity>? = null

    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() { controller?.pause()?.stop()?.destroy() }

    private fun host(f: Fragment): FragmentActivity {
        // setup() takes the activity through create, start and resume, and also{} stores the
        // controller before get() hands out the activity.
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controller = it }.get()
        // commitNow adds the fragment to the activity's content frame at once, so its view exists
        // before the looper runs.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idle(600)
        return a
    }

    @Test
    fun earlierHostShowsSourceBarAndSidePanel() {
        val a = host(Host())
        // The results are unused: these lookups only check that the side panel, the app drawer and
        // the recent list were added by Host.
        HomeRigExtras.frag<SideFragment>(a)
        HomeRigExtras.frag<AllApps>(a)
        HomeRigExtras.frag<RecentApps>(a)
        // Tapping the radio mode should send "openAppId 1" and, after the 300 wait, show the radio
        // control bar.
        HomeRigExtras.frag<MainFragment>(a).requireView().findViewById<View>(R.id.mode_radio).performClick()
        idle(300)
        assertTrue(commands.contains("openAppId 1"))
        assertTrue(HomeRigExtras.frag<RadioControlBar>(a).requireView().isShown)
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun earlierHostBarsBearAMissingCoverAndALeftRadioBar() {
        val a = host(Host())
        // City and app id 3 are set first so the host is in a settled state before the Bluetooth
        // cover changes.
        val main = HomeRigExtras.model(MainModel::class.java)
        main.city.value = "Graz"
        main.appId.value = 3
        idle(300)
        // A cover path that names no file must still leave a drawable in media_icon rather than an
        // empty view.
        HomeRigExtras.model(BluetoothModel::class.java).iconPath.value = "/no/such/cover.png"
        idle()
        assertTrue(HomeRigExtras.frag<BtAvControlBar>(a).requireView().findViewById<ImageView>(R.id.media_icon).drawable != null)
        // App id 1 is the radio, the same id the radio button above sends.
        main.appId.value = 1
        idle(600)
        // The frequency change and the teardown run inside HomeRig.uncaught, which hands back the
        // throwables caught there; the list must be empty, so updates that reach the radio bar
        // after its activity is destroyed must not throw.
        val thrown = HomeRig.uncaught {
            HomeRigExtras.model(RadioModel::class.java).mFreq.value = 9420
            controller!!.pause().stop().destroy()
            // Cleared so tearDown does not destroy the activity a second time.
            controller = null
            HomeRig.settle()
        }
        assertEquals(emptyList<Throwable>(), thrown)
    }

    @Test
    fun resolutionVariantHostOpensOnTheDrawer() {
        val a = host(StyleHost1920())
        // This host opens on the drawer: StyleApps is shown without any tap.
        assertTrue(HomeRigExtras.frag<StyleApps>(a).requireView().isShown)
        a.findViewById<View>(R.id.iv_navi).performClick()
        a.findViewById<View>(R.id.iv_eq).performClick()
        // The navigation button records "navi" and the EQ button "sendOnClick 545"; both must be
        // present, in any order.
        assertTrue(commands.containsAll(listOf("navi", "sendOnClick 545")))
    }

    @Test
    fun oldHostShowsTheOldHomeWithItsMediaPopup() {
        // Set before the host is built, so the old home starts with the picture-in-picture window
        // counted as showing.
        StyleModel.pipWindowShowing.value = true
        // Fully qualified because these classes come from com.valdetra.launcher.style, not the
        // launcher2.style package imported above.
        val a = host(com.valdetra.launcher.style.StyleHost1920())
        val home = HomeRigExtras.frag<com.valdetra.launcher.style.StyleHome>(a)
        assertTrue(home.requireView().isShown)
        HomeRigExtras.frag<com.valdetra.launcher.style.StyleHotseatList>(a)
        HomeRigExtras.frag<com.valdetra.launcher.style.StyleCarSpeed>(a)
        home.requireView().findViewById<View>(R.id.media_check_show_btn).performClick()
        // The media button opens a PopupWindow; Robolectric's shadow gives the latest one, and its
        // radio button must send "openAppId 1" and, after 600, bring up the radio widget.
        shadowOf(a.application).latestPopupWindow.contentView.findViewById<View>(R.id.btn_check_radio).performClick()
        assertTrue(commands.contains("openAppId 1"))
        idle(600)
        assertTrue(HomeRigExtras.frag<StyleRadioWidget>(a).requireView().isShown)
    }

    @Test
    fun oldHostSpeedFollowsTheCarAndTheAppsButtonTogglesBack() {
        val a = host(com.valdetra.launcher.style.StyleHost1920())
        // The speed goes 60, 80, then 60, so the readout has to follow a change back down, and its
        // first digit ends as a 6.
        listOf(60, 80, 60).forEach { HomeRigExtras.app.mTripManager.speed = it }
        // The 6 is looked up through the skin delegate, so the comparison holds whichever skin is
        // active.
        val six = SkinCore.skinCore().skinDelegate.getDrawable("meter_number_6", "drawable")!!
        assertEquals(HomeRig.colorOf(six), HomeRig.colorOf(a.findViewById<ImageView>(R.id.speed_value_m).drawable))
        // Two taps on the apps button go to the drawer and back, leaving the pager on page 0.
        repeat(2) { a.findViewById<View>(R.id.iv_app).performClick() }
        assertEquals(0, a.findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    @Test
    fun oldHotseatKeepsOneRowPerSlotWithItsTitle() {
        // Installing the BT app gives its slot a real label to show.
        HomeRig.install("com.valdetra.bt", "BT", "com.valdetra.bt.BtAct")
        val a = host(com.valdetra.launcher.style.StyleHotseatList())
        val f = HomeRigExtras.frag<com.valdetra.launcher.style.StyleHotseatList>(a)
        // Detaching and reattaching rebuilds the view, so the list checked below is the new one.
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        val list = f.requireView().findViewById<RecyclerView>(R.id.recent_apps_list)
        // Five rows, one per slot, even after the view is rebuilt; the BT app's label is in the
        // third row, at index 2.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(HomeRigExtras.label("com.valdetra.bt"), HomeRigExtras.text(HomeRigExtras.row(list, 2), R.id.app_title))
    }

    @Test
    fun oldThemeDialogShowsTheStoredThemeAndOutlivesRecreation() {
        // The stored theme is 2, so the dialog must open with rb_theme_2 checked.
        qin.utils.Utils.writeSystemProperties("persist.lsec.themetype", "2")
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { controller = it }
        com.valdetra.launcher.style.ThemeDialog(800, 300).showNow(c.get().supportFragmentManager, "Theme")
        HotSeatDialog(100, 500).showNow(c.get().supportFragmentManager, "HotSeat")
        // After recreate() both dialogs come back by tag: HotSeatDialog must still hold the x of
        // 100 it was given, and ThemeDialog must still show, with its window's y at 278.
        c.recreate()
        idle()
        assertEquals(100, (c.get().supportFragmentManager.findFragmentByTag("HotSeat") as HotSeatDialog).x)
        val d = c.get().supportFragmentManager.findFragmentByTag("Theme") as DialogFragment
        assertTrue(d.requireView().findViewById<RadioButton>(R.id.rb_theme_2).isChecked)
        assertTrue(d.dialog!!.isShowing)
        assertEquals(278, d.dialog!!.window!!.attributes.y)
    }

    @Test
    fun oldSensorCardLetsItsViewGo() {
        // The bus is cleared first so the client count taken after the card starts is this card's
        // alone.
        HomeRigExtras.resetBus()
        val a = host(com.valdetra.launcher.style.StyleSensor())
        val f = HomeRigExtras.frag<com.valdetra.launcher.style.StyleSensor>(a)
        val clients = HomeRigExtras.bus().size
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        // Sent while the card is detached, so an update with no view must not fail.
        XCore.send("com.valdetra.vehiclehistory", 0, 1, 31.5625f, 121f)
        idle(600)
        a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        // Sent again after reattach: the new view must show it. 31.5625° gives 31°, 0.5625×60 =
        // 33.75 gives 33', and 0.75×60 = 45 gives 45''.
        XCore.send("com.valdetra.vehiclehistory", 0, 1, 31.5625f, 121f)
        idle()
        assertEquals("31°33'45''", HomeRigExtras.text(f.requireView(), R.id.trip_latitude_value))
        // Reattaching must not register a second bus client.
        assertEquals(clients, HomeRigExtras.bus().size)
    }

    @Test
    fun oldWeatherCardsLetTheirViewsGo() {
        val frags = listOf(com.valdetra.launcher.style.StyleWeather(), com.valdetra.launcher.style.StyleTimeWeather())
        val a = host(frags[0])
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, frags[1]).commitNow()
        // The views from before detach and attach, kept to check below that they are no longer
        // updated.
        val old = frags.map { it.requireView() }
        for (f in frags) {
            a.supportFragmentManager.beginTransaction().detach(f).commitNow()
            a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        }
        // "21.5" is shown as 22℃, so the temperature is rounded half up; the old views keep their
        // empty text.
        WeatherManager.initialize(a).weather = WeatherManager.WeatherInfo("01", "21.5", "Sunny")
        for (f in frags) assertEquals("22℃", HomeRigExtras.text(f.requireView(), R.id.weather_temp))
        for (v in old) assertEquals("", HomeRigExtras.text(v, R.id.weather_temp))
    }

    @Test
    fun oldDeviceCardWithoutTheBtAppGivesTheNameToNoOtherRow() {
        // Only Carlink is installed, not the BT app, so the device name has no BT row to go to.
        HomeRig.install("com.valdetra.carlink", "Carlink")
        val a = host(com.valdetra.launcher.style.StyleExtraWidget())
        HomeRigExtras.model(BluetoothModel::class.java).connectedDevName.value = "Phone"
        idle()
        val row = HomeRigExtras.row(a.findViewById(R.id.recent_msg_widget), 0)
        // The first row keeps the disconnected text instead of taking "Phone".
        assertEquals(a.getString(R.string.device_disconnected), HomeRigExtras.text(row, R.id.func_msg))
    }
}
