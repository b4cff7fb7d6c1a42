/*
 * Starts home under Robolectric and checks each dock-row card: what it shows for given model
 * values, what its buttons start or send, and the dialogs it opens. HomeRigExtras gives the
 * started activity, the card fragments, the shared models and the command log. HomeRig.reset and
 * resetBus run before every test and HomeRig.finish after it. Some tests also compare the bus
 * client count before and after a detour, so that a card which rebuilds its view still keeps a
 * single connection.
 */
package com.valdetra.launcher2

import android.content.Context
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.Switch
import android.widget.TextClock
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.hmi.Info
import com.valdetra.hmi.InfoManager
import com.valdetra.launcher2.HomeRigExtras.commands
import com.valdetra.launcher2.HomeRigExtras.idle
import com.valdetra.launcher2.HomeRigExtras.model
import com.valdetra.launcher2.HomeRigExtras.row
import com.valdetra.launcher2.HomeRigExtras.text
import com.valdetra.launcher2.base.DateTimeCard
import com.valdetra.launcher2.style.StyleCompass
import com.valdetra.launcher2.style.StyleExtra
import com.valdetra.launcher2.style.StyleExtraWidget
import com.valdetra.launcher2.style.StyleRecent
import com.valdetra.launcher2.style.StyleSensor
import com.valdetra.launcher2.style.StyleSettings
import com.valdetra.launcher2.style.StyleWebHmi
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.manger.module.vehicle.VehicleModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import qin.x_core.client.java.XCore

/** J38-J45, J47, J48: the cards of the home page's dock row and the dialogs they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class CardsTest {
    @Before fun setUp() { HomeRig.reset(); HomeRigExtras.resetBus() }
    @After fun tearDown() = HomeRig.finish()

    /**
     * The app_name text of every adapter position, in order.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { text(row(list, it), R.id.app_name) }

    /**
     * Volume 7 shows as 07, always two digits, and mute shows 00 whatever volume is stored. A
     * click on the number sends volBarUi true.
     */
    @Test
    fun deviceCardShowsTheVolumeAndOpensTheVolumeBar() {
        val v = HomeRigExtras.frag<StyleExtra>(HomeRigExtras.start()).requireView()
        val sound = model(SoundModel::class.java)
        sound.mCurrentVol.value = 7
        assertEquals("07", text(v, R.id.style_device_vol))
        sound.isMute.value = true
        assertEquals("00", text(v, R.id.style_device_vol))
        v.findViewById<View>(R.id.style_device_vol).performClick()
        assertTrue(commands.contains("volBarUi true"))
    }

    /**
     * Two device rows, phone first then car link. The phone row shows the connected device name.
     * The car link row shows Connected, because the car link type property is 1. Tapping that row
     * starts the car link package.
     */
    @Test
    fun deviceStripListsInstalledDevicesWithStatusAndLaunches() {
        HomeRigExtras.install("com.valdetra.bt", "BT Phone")
        HomeRigExtras.install("com.valdetra.carlink", "CarLink")
        qin.utils.Utils.props["sys.carlink.type"] = "1"
        model(BluetoothModel::class.java).connectedDevName.value = "Phone"
        val a = HomeRigExtras.start()
        val list = HomeRigExtras.frag<StyleExtraWidget>(a).requireView().findViewById<RecyclerView>(R.id.recent_msg_widget)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf(HomeRigExtras.label("com.valdetra.bt"), "Phone"), listOf(text(row(list, 0), R.id.func_name), text(row(list, 0), R.id.func_msg)))
        assertEquals(listOf(HomeRigExtras.label("com.valdetra.carlink"), "Connected"), listOf(text(row(list, 1), R.id.func_name), text(row(list, 1), R.id.func_msg)))
        row(list, 1).performClick()
        assertEquals("com.valdetra.carlink", shadowOf(a).nextStartedActivity.component?.packageName)
    }

    /**
     * Without the phone app, both device lists, the card's and the widget's, drop the phone row
     * and keep only the car link row with its status.
     */
    @Test
    fun deviceListsKeepTheirRowsWhenTheBtAppIsMissing() {
        HomeRigExtras.install("com.valdetra.carlink", "CarLink")
        qin.utils.Utils.props["sys.carlink.type"] = "1"
        model(BluetoothModel::class.java).connectedDevName.value = "Phone"
        val a = HomeRigExtras.start()
        for (list in listOf(HomeRigExtras.frag<StyleExtra>(a).requireView().findViewById<RecyclerView>(R.id.style_device_list),
                HomeRigExtras.frag<StyleExtraWidget>(a).requireView().findViewById<RecyclerView>(R.id.recent_msg_widget))) {
            assertEquals(1, list.adapter!!.itemCount)
            assertEquals("Connected", text(row(list, 0), R.id.func_msg))
        }
    }

    /**
     * A bearing of 100 shows as E followed by 100°. Positions arrive as a bus message; 31.5625
     * gives 31° and 0.5625×60 = 33.75′, so 33′ and 0.75×60 = 45″. -12.5 gives -12°30'0''. The
     * record button starts the history app, and the settings button brings in StyleSettings.
     */
    @Test
    fun compassCardShowsBearingAndPositionAndOpensHistoryAndSettings() {
        HomeRigExtras.install("com.valdetra.vehiclehistory", "History")
        val a = HomeRigExtras.start()
        val v = HomeRigExtras.frag<StyleCompass>(a).requireView()
        HomeRigExtras.app.mTripManager.bearing = 100
        assertEquals("E     100°", text(v, R.id.compass_bearing_title))
        XCore.send("com.valdetra.vehiclehistory", 0, 1, 31.5625f, -12.5f)
        idle()
        assertEquals("31°33'45''", text(v, R.id.trip_latitude_value))
        assertEquals("-12°30'0''", text(v, R.id.trip_longitude_value))
        v.findViewById<View>(R.id.trip_record_btn).performClick()
        assertEquals("com.valdetra.vehiclehistory", shadowOf(a).nextStartedActivity.component?.packageName)
        v.findViewById<View>(R.id.trip_settings_btn).performClick()
        idle(600)
        // Looked up only to check that the settings page is now shown.
        HomeRigExtras.frag<StyleSettings>(a)
    }

    /**
     * The auto-pager switch starts on, and one click stores false under autoPager in CarLauncher.
     * The default true passed to getBoolean means a missing key would fail. The title goes back to
     * the compass, and the bus client count must be unchanged after the round trip.
     */
    @Test
    fun tripSettingsStoresAutoPagerAndGoesBackToTheCompass() {
        val a = HomeRigExtras.start()
        val clients = HomeRigExtras.bus().size
        HomeRigExtras.frag<StyleCompass>(a).requireView().findViewById<View>(R.id.trip_settings_btn).performClick()
        idle(600)
        val v = HomeRigExtras.frag<StyleSettings>(a).requireView()
        val auto = v.findViewById<Switch>(R.id.style_settings_auto)
        assertTrue(auto.isChecked)
        auto.performClick()
        idle()
        assertEquals(false, a.getSharedPreferences("CarLauncher", Context.MODE_PRIVATE).getBoolean("autoPager", true))
        v.findViewById<View>(R.id.style_settings_title).performClick()
        idle(600)
        assertNull(HomeRig.fragment<StyleSettings>(a))
        HomeRigExtras.frag<StyleCompass>(a)
        assertEquals(clients, HomeRigExtras.bus().size)
    }

    /**
     * A gyro angle of 10.6 makes the x view rotate. The zero button sends command 19 0 and shows
     * the Gyro calibrated toast.
     */
    @Test
    fun sensorCardTiltsAndZeroesTheGyro() {
        val a = HomeRigExtras.start()
        // The wait gives the sensor card time to come up before its view is read.
        idle(1000)
        val v = HomeRigExtras.frag<StyleSensor>(a).requireView()
        model(VehicleModel::class.java).xAngle.value = 10.6f
        assertTrue(v.findViewById<View>(R.id.trip_sensor_x).animation is RotateAnimation)
        v.findViewById<View>(R.id.iv_gyro_set0).performClick()
        assertTrue(commands.contains("command 19 0"))
        assertEquals("Gyro calibrated", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Detaching destroys the card's view but keeps the fragment. A message arrives while it is
     * detached. After reattaching, the card must not add a bus client. The next position, 31.25,
     * giving 31°15'0'', and a new angle must still reach the new view.
     */
    @Test
    fun sensorCardOutlivesItsViewAndKeepsOneBusClient() {
        val a = HomeRigExtras.start()
        val sensor = HomeRigExtras.frag<StyleSensor>(a)
        val clients = HomeRigExtras.bus().size
        sensor.parentFragmentManager.beginTransaction().detach(sensor).commitNow()
        XCore.send("com.valdetra.vehiclehistory", 0, 1, 31.5f, 12.5f)
        idle(1000)
        sensor.parentFragmentManager.beginTransaction().attach(sensor).commitNow()
        idle(1000)
        assertEquals(clients, HomeRigExtras.bus().size)
        XCore.send("com.valdetra.vehiclehistory", 0, 1, 31.25f, 12.5f)
        idle()
        assertEquals("31°15'0''", text(sensor.requireView(), R.id.trip_latitude_value))
        model(VehicleModel::class.java).xAngle.value = 10.6f
        assertTrue(sensor.requireView().findViewById<View>(R.id.trip_sensor_x).animation is RotateAnimation)
    }

    /**
     * lastEvaluatedJavascript holds only the latest script, so each check follows its own change.
     * After onLoad, the ARGB colour 0x80FF0000 must be sent as #FF000080, with alpha moved last.
     * After onStart, an open front-left door sends open_fl and a speed of 80 sends 80.
     */
    @Test
    fun webHmiCardSendsColourDoorsAndSpeedOncePageStarts() {
        val web = HomeRigExtras.frag<StyleWebHmi>(HomeRigExtras.start()).mWebView!!
        fun js() = shadowOf(web).lastEvaluatedJavascript
        InfoManager.getManager().dispatch(web, Info("engine_state", "onLoad"))
        model(AppViewModel::class.java).mVehicleColor.value = 0x80FF0000.toInt()
        assertTrue(js(), js().contains("\"vehicle_color\", \"#FF000080\""))
        InfoManager.getManager().dispatch(web, Info("engine_state", "onStart"))
        model(VehicleModel::class.java).mDoorLf.value = true
        assertTrue(js(), js().contains("\"vehicle_door\", \"open_fl\""))
        HomeRigExtras.app.mTripManager.speed = 80
        assertTrue(js(), js().contains("\"vehicle_speed\", \"80\""))
    }

    /**
     * The date card's root view is a TextClock, and it is visible.
     */
    @Test
    fun dateCardShowsTheClock() {
        val v = HomeRigExtras.frag<DateTimeCard>(HomeRigExtras.start()).requireView()
        assertTrue(v is TextClock && v.isShown)
    }

    /**
     * An empty dock holds only the Add tile. Tapping Add opens the Selection dialog with both
     * apps. Beta is picked by the index of its label, not by a fixed position. The dialog then
     * closes, Beta precedes Add, and Beta is saved in Settings.commonApps.
     */
    @Test
    fun commonAppsDockAddsAnAppPickedInTheSelectionDialog() {
        HomeRigExtras.install("com.example.alpha", "Alpha")
        HomeRigExtras.install("com.example.beta", "Beta")
        val a = HomeRigExtras.start()
        val list = HomeRigExtras.frag<StyleRecent>(a).requireView().findViewById<RecyclerView>(R.id.recent_apps_list)
        assertEquals(listOf("Add"), names(list))
        row(list, 0).performClick()
        idle()
        val dialog = a.supportFragmentManager.findFragmentByTag("Selection") as DialogFragment
        val apps = dialog.requireView().findViewById<RecyclerView>(R.id.all_apps_list)
        HomeRig.waitFor { apps.adapter!!.itemCount == 2 }
        row(apps, names(apps).indexOf(HomeRigExtras.label("com.example.beta"))).performClick()
        idle()
        assertNull(a.supportFragmentManager.findFragmentByTag("Selection"))
        assertEquals(listOf(HomeRigExtras.label("com.example.beta"), "Add"), names(list))
        assertTrue(Settings(a).commonApps.any { it.packageName == "com.example.beta" })
    }

    /**
     * A long press opens the Confirm dialog. Cancel leaves Beta in place. OK removes it from the
     * dock and from Settings.commonApps.
     */
    @Test
    fun commonAppsDockRemovesAnAppOnlyWhenConfirmed() {
        val beta = HomeRigExtras.install("com.example.beta", "Beta")
        Settings(HomeRig.app).commonApps = listOf(beta)
        val a = HomeRigExtras.start()
        val list = HomeRigExtras.frag<StyleRecent>(a).requireView().findViewById<RecyclerView>(R.id.recent_apps_list)
        assertEquals(listOf(HomeRigExtras.label("com.example.beta"), "Add"), names(list))
        fun confirm(button: Int) {
            row(list, 0).performLongClick()
            idle()
            (a.supportFragmentManager.findFragmentByTag("Confirm") as DialogFragment).requireView().findViewById<View>(button).performClick()
            // The wait lets the dialog close before the list is read.
            idle(500)
        }
        confirm(R.id.confirm_cancel_btn)
        assertEquals(listOf(HomeRigExtras.label("com.example.beta"), "Add"), names(list))
        confirm(R.id.confirm_ok_btn)
        assertEquals(listOf("Add"), names(list))
        assertTrue(Settings(a).commonApps.none { it.packageName == "com.example.beta" })
    }
}
