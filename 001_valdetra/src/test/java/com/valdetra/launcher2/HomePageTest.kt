/*
 * Drives the started home screen under Robolectric and checks the pager, the dock buttons, the
 * trip speed, the PiP card's app list and the media card against the intents, AutoManager commands
 * and saved settings they produce. Each test starts from HomeRig.reset, which clears the
 * process-wide LiveData observers and singletons, and ends with HomeRig.finish so the activity
 * stops hearing shared state before the next test runs. Every tap or value change is followed by
 * idle for a few hundred milliseconds, so posted work and fragment transactions on the main looper
 * finish before anything is asserted. The private helpers reach into the media slot, the PiP list
 * and the saved PiP apps, so assertions can read both the screen and the stored order.
 */
package com.valdetra.launcher2

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.HomeRig.app
import com.valdetra.launcher2.HomeRig.fragment
import com.valdetra.launcher2.HomeRig.idle
import com.valdetra.launcher2.HomeRig.install
import com.valdetra.launcher2.HomeRig.main
import com.valdetra.launcher2.HomeRig.texts
import com.valdetra.launcher2.HomeRig.waitFor
import com.valdetra.launcher2.style.AppSelectionDialog
import com.valdetra.launcher2.style.CardFragment
import com.valdetra.launcher2.style.ConfirmDialog
import com.valdetra.launcher2.style.NegativeScreen
import com.valdetra.launcher2.style.StyleApps
import com.valdetra.launcher2.style.StyleHome
import com.valdetra.launcher2.style.StyleHost
import com.valdetra.launcher2.style.StyleMain
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.style.StylePip
import com.valdetra.launcher2.style.media.MediaExpand
import com.valdetra.launcher2.style.media.StyleBtMusicWidget
import com.valdetra.launcher2.style.media.StyleMediaWidget
import com.valdetra.launcher2.style.media.StyleMusicWidget
import com.valdetra.launcher2.style.media.StyleOnlineWidget
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.launcher2.style.media.content.RadioContent
import com.valdetra.launcher2.views.SpeedView
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.bt.BluetoothModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import qin.utils.Utils

/** J10, J11, J14, J18-J24: the pager and the home page with its dock, PiP card and media card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = HomeRig.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageTest {
    /**
     * reset also calls finish first, so a controller left over from an earlier test is closed
     * before the shared state is cleared.
     */
    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() = HomeRig.finish()

    /**
     * A getter, so each read sees the live list; reset empties it, so a test only sees the
     * commands its own taps sent.
     */
    private val commands get() = AutoManager.requestInstance().commands
    /**
     * The saved PiP list always ends with this entry, and it matches the add_title row that the
     * PiP list shows last.
     */
    private val placeholder = ComponentName("-", "-")

    /**
     * Returns whatever fragment sits in StyleMain's media_widget container, or null if it is
     * empty; the card tests compare its class.
     */
    private fun slot(a: FragmentActivity) = fragment<StyleMain>(a)!!.childFragmentManager.findFragmentById(R.id.media_widget)

    /** Taps the panel's PiP button (it takes taps 300 ms after resume): card and PiP come back. */
    private fun showPip(a: FragmentActivity) {
        // Waiting 350 ms clears the 300 ms window after resume in which the panel ignores taps.
        idle(350)
        fragment<MediaExpand>(a)!!.requireView().findViewById<View>(R.id.style_media_expand_show_pip).performClick()
        // 700 ms lets the swap from panel back to media card and PiP card finish before the caller
        // asserts.
        idle(700)
    }

    private fun pipList(a: FragmentActivity) = fragment<StylePip>(a)!!.requireView().findViewById<RecyclerView>(R.id.pip_apps_list)

    /** Shows the PiP card (long-press Apps) and its app list (Box). */
    private fun openPipList(a: FragmentActivity): RecyclerView {
        main(a).findViewById<View>(R.id.iv_app).performLongClick()
        // The PiP card has to be showing before Box is tapped, otherwise there is no list to open.
        idle(700)
        main(a).findViewById<View>(R.id.iv_box).performClick()
        idle(300)
        return pipList(a)
    }

    /**
     * Reads straight from Settings, so the tests check the persisted order and not only what the
     * list displays.
     */
    private fun savedPipApps() = Settings(app).getComponentNames(Settings.KEY_EMBEDDED_APPS_NAME)

    @Test fun pagerOpensOnHomeWithHarderSwipesAndPages() {
        val a = HomeRig.start().get()
        val pager = StyleHost.viewPage!!
        // The pager has three pages and starts on page 1, the home page; page 0 is NegativeScreen
        // and page 2 is StyleApps, as checked below.
        assertEquals(1, pager.currentItem)
        assertEquals(3, pager.adapter!!.itemCount)
        assertTrue(fragment<StyleHome>(a)!!.isResumed)
        val list = pager.getChildAt(0) as RecyclerView
        // The RecyclerView inside the pager has a tripled paging touch slop and a minimum fling
        // velocity of 3000, so a swipe must travel further and move faster before the page
        // changes.
        assertEquals(3 * ViewConfiguration.get(a).scaledPagingTouchSlop, ReflectionHelpers.getField<Int>(list, "mTouchSlop"))
        assertEquals(3000, ReflectionHelpers.getField<Int>(list, "mMinFlingVelocity"))
        // Passing false jumps without a scroll animation; idle(300) lets the new page reach
        // resumed.
        pager.setCurrentItem(0, false)
        idle(300)
        assertTrue(fragment<NegativeScreen>(a)!!.isResumed)
        pager.setCurrentItem(2, false)
        idle(300)
        assertTrue(fragment<StyleApps>(a)!!.isResumed)
    }

    @Test fun dockButtonsStartEqBtSettingsAndNavi() {
        val a = HomeRig.start().get()
        // This first call drains the intents sent during startup, so the next call only returns
        // the dock taps.
        HomeRig.started()
        for (id in listOf(R.id.iv_eq, R.id.iv_bt, R.id.iv_set, R.id.iv_navi)) main(a).findViewById<View>(id).performClick()
        // Four taps produce three activity starts in tap order; navi starts no activity and
        // instead sends the "navi" command.
        assertEquals(listOf("com.valdetra.eq", "com.valdetra.bt", "com.valdetra.settings"), HomeRig.started().map { it.action })
        assertEquals(listOf("navi"), commands)
    }

    @Test fun tripSpeedAndUnitShowOnHome() {
        val a = HomeRig.start().get()
        val speed = main(a).findViewById<SpeedView>(R.id.speed_view)
        app.mTripManager.speed = 123
        // SpeedView keeps three children for any speed, a positive 123 and a negative -5 alike.
        assertEquals(3, speed.childCount)
        app.mTripManager.speed = -5
        assertEquals(3, speed.childCount)
        // Setting unit to 1 switches the home page's unit label to speed_unit_mph.
        app.mTripManager.unit = 1
        assertEquals(a.getString(R.string.speed_unit_mph), main(a).findViewById<TextView>(R.id.style_main_speed_unit).text)
    }

    @Test fun pipCardOffersTheEmbeddedPackageAndAddSlot() {
        val maps = install("com.example.maps", "Maps")
        // With no saved list, startup saves the package named by this property followed by the
        // placeholder.
        Utils.props["persist.launcher.embedded_pkg"] = "com.example.maps"
        val a = HomeRig.start().get()
        assertEquals(listOf(maps, placeholder), savedPipApps())
        assertEquals(listOf("Maps", a.getString(R.string.add_title)), texts(openPipList(a)))
    }

    @Test fun pipListKeepsInstalledUnfilteredAppsInSavedOrder() {
        val nav = install("com.example.nav", "Nav")
        val maps = install("com.example.maps", "Maps")
        val settings = install("com.android.settings", "Settings")
        // Settings and a package that was never installed sit in the saved list; startup drops
        // both and keeps maps then nav in saved order, with the placeholder appended.
        Settings(app).setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME,
            listOf(maps, settings, ComponentName("com.example.gone", "com.example.gone.Main"), nav))
        val a = HomeRig.start().get()
        assertEquals(listOf(maps, nav, placeholder), savedPipApps())
        assertEquals(listOf("Maps", "Nav", a.getString(R.string.add_title)), texts(openPipList(a)))
    }

    @Test fun tappingAnAppInThePipListPutsItInTheCard() {
        val maps = install("com.example.maps", "Maps")
        val nav = install("com.example.nav", "Nav")
        Settings(app).setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME, listOf(maps, nav))
        val a = HomeRig.start().get()
        val list = openPipList(a)
        // item throws if no laid-out row has this text.
        HomeRig.item(list, "Nav").performClick()
        idle(300)
        val pip = fragment<StylePip>(a)!!
        // Tapping a row hands that app's package and class to the PiP window, and the card then
        // shows only its label.
        assertEquals(nav.packageName to nav.className, pip.windowPkg to pip.windowCls)
        assertEquals(listOf("Nav"), texts(pip.requireView()))
    }

    @Test fun pipListAddsAPickedAppAndRemovesAConfirmedOne() {
        val maps = install("com.example.maps", "Maps")
        val nav = install("com.example.nav", "Nav")
        Settings(app).setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME, listOf(maps))
        val a = HomeRig.start().get()
        val list = openPipList(a)
        // A long press on the add slot opens the dialog tagged "Selection"; its app list fills in
        // the background, so waitFor polls until Nav appears.
        HomeRig.item(list, a.getString(R.string.add_title)).performLongClick()
        idle(300)
        val pick = a.supportFragmentManager.findFragmentByTag("Selection") as AppSelectionDialog
        waitFor { "Nav" in texts(pick.mAppsList!!) }
        HomeRig.item(pick.mAppsList!!, "Nav").performClick()
        idle(300)
        // The picked app goes in before the placeholder, so the placeholder stays last.
        assertEquals(listOf(maps, nav, placeholder), savedPipApps())
        // A long press on an app opens the "Confirm" dialog; only tapping OK removes the app from
        // both the settings and the list.
        HomeRig.item(list, "Maps").performLongClick()
        idle(300)
        val confirm = a.supportFragmentManager.findFragmentByTag("Confirm") as ConfirmDialog
        confirm.requireView().findViewById<View>(R.id.confirm_ok_btn).performClick()
        idle(300)
        assertEquals(listOf(nav, placeholder), savedPipApps())
        assertEquals(listOf("Nav", a.getString(R.string.add_title)), texts(list))
    }

    @Test fun homePipButtonShowsThePipAndHidingItTellsTheWindow() {
        val a = HomeRig.start().get()
        fragment<StyleHome>(a)!!.requireView().findViewById<View>(R.id.pip_apps_button).performClick()
        idle(700)
        // The home button sets StyleModel.pipWindowShowing to true, and StylePip reports that its
        // window is showing.
        assertEquals(true, StyleModel.pipWindowShowing.value)
        val pip = fragment<StylePip>(a)!!
        assertTrue(pip.windowShowing)
        StyleModel.pipWindowShowing.value = false
        idle(700)
        assertFalse(pip.windowShowing)
        StyleModel.pipWindowShowing.value = true
        idle(700)
        // A hide quickly followed by a show before idling must leave the window showing and the
        // card visible.
        StyleModel.pipWindowShowing.value = false
        StyleModel.pipWindowShowing.value = true
        idle(700)
        assertTrue(pip.windowShowing)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pip_app_card).visibility)
    }

    @Test fun mediaCardFollowsTheSourceId() {
        val a = HomeRig.start().get()
        showPip(a)
        // Pairs of appId and the expected card: 1 radio, 3 BT music, 7 online, 10 media; null, 99
        // and 8 fall back to the music widget.
        val cards = listOf(1 to StyleRadioWidget::class, null to StyleMusicWidget::class, 3 to StyleBtMusicWidget::class,
            99 to StyleMusicWidget::class, 7 to StyleOnlineWidget::class, 10 to StyleMediaWidget::class, 8 to StyleMusicWidget::class)
        for ((id, card) in cards) {
            app.mainModel.appId.value = id
            idle(600)
            // The message carries the id, so a failure names the case that broke.
            assertEquals("appId $id", card, slot(a)!!::class)
        }
    }

    @Test fun cardExpandsIntoPanelAndPanelGivesBackThePip() {
        val a = HomeRig.start().get()
        val pipCard = main(a).findViewById<View>(R.id.pip_app_card)
        val mediaCard = main(a).findViewById<View>(R.id.media_card)
        showPip(a)
        assertTrue(slot(a) is CardFragment)
        assertEquals(View.VISIBLE, pipCard.visibility)
        // The card is 600 wide; expanding it into the panel adds 470, giving 1070, and hides the
        // PiP card.
        assertEquals(600, mediaCard.layoutParams.width)
        slot(a)!!.requireView().findViewById<View>(R.id.media_expand).performClick()
        idle(700)
        assertTrue(slot(a) is MediaExpand)
        assertEquals(View.GONE, pipCard.visibility)
        assertEquals(600 + 470, mediaCard.layoutParams.width)
    }

    @Test fun panelTabsSwitchSourceAndEqButtonOpensEq() {
        val a = HomeRig.start().get()
        // After reset pipWindowShowing is false, so the panel rather than the card is showing at
        // start and no showPip is needed.
        val panel = fragment<MediaExpand>(a)!!
        val radio = panel.requireView().findViewById<View>(R.id.style_media_radio)
        radio.performClick()
        idle(600)
        assertEquals(listOf("openAppId 1"), commands)
        assertEquals(1, app.mainModel.appId.value)
        assertTrue(panel.childFragmentManager.findFragmentById(R.id.media_content) is RadioContent)
        // A second tap on the already chosen radio tab sends nothing, so only the EQ tap adds the
        // next command.
        radio.performClick()
        panel.requireView().findViewById<View>(R.id.style_media_eq).performClick()
        assertEquals(listOf("openAppId 1", "sendCmd 133 545"), commands)
    }

    @Test fun btTrackArtworkIsOneRandomIconPerArtist() {
        val a = HomeRig.start().get()
        showPip(a)
        app.mainModel.appId.value = 3
        idle(600)
        val icon = slot(a)!!.requireView().findViewById<ImageView>(R.id.media_icon)
        val bt = app.viewModelProvider[BluetoothModel::class.java]
        fun track(artist: String): Bitmap {
            // Clearing the icon first lets waitFor spot the new bitmap; bumping trackChanged
            // announces the next track.
            icon.setImageDrawable(null)
            bt.artist.value = artist
            bt.trackChanged.value = (bt.trackChanged.value ?: 0) + 1
            waitFor { icon.drawable is BitmapDrawable }
            return (icon.drawable as BitmapDrawable).bitmap
        }
        // The Bluetooth state is set before any track is sent.
        bt.bluetoothState.value = 2
        val first = track("A")
        // The same artist must give back the very same Bitmap instance, and a new artist a
        // different one.
        assertSame(first, track("A"))
        assertNotSame(first, track("B"))
    }
}
