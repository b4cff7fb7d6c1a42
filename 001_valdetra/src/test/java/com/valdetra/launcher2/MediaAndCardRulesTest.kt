/*
 * Checks the rules behind the radio presets, a station row's title lookup, the radio card's
 * frequency texts, the negative screen's speed and trip formats, the compass directions and the
 * device card's Bluetooth icon. Each test sets values on the shared view models or on the trip
 * manager, starts the home screen through HomeRigExtras where the view is needed, and reads texts,
 * sent commands or the chosen drawable. The worked value pairs in each test are the rule itself; a
 * wrong result names the mapping that changed. HomeRig.reset runs first, so models, commands and
 * observers hold nothing from earlier tests.
 */
package com.valdetra.launcher2

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.HomeRigExtras.commands
import com.valdetra.launcher2.HomeRigExtras.idle
import com.valdetra.launcher2.HomeRigExtras.model
import com.valdetra.launcher2.HomeRigExtras.row
import com.valdetra.launcher2.HomeRigExtras.text
import com.valdetra.launcher2.radio.StationItem
import com.valdetra.launcher2.style.NegativeScreen
import com.valdetra.launcher2.style.StyleCompass
import com.valdetra.launcher2.style.StyleExtra
import com.valdetra.launcher2.style.StyleHost
import com.valdetra.launcher2.style.StyleSensor
import com.valdetra.launcher2.style.media.MediaExpand
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.launcher2.style.media.content.RadioContent
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.radio.entities.Station
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

/** Rules the media, negative-screen and card jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class MediaAndCardRulesTest {
    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() = HomeRig.finish()

    private val radio get() = model(RadioModel::class.java)
    private val trip get() = HomeRigExtras.app.mTripManager

    @Test
    fun radioPresetsSkipEmptyOnesAndPageBySixPerBand() {
        // Nine FM presets keyed from 65536 upward, where i = 2 has frequency 0; eight AM presets
        // keyed 0 to 7.
        radio.mFmChannels.value = SparseIntArray().apply { for (i in 0 until 9) put(65536 + i, if (i == 2) 0 else 8750 + i * 100) }
        radio.mAmChannels.value = SparseIntArray().apply { for (i in 0 until 8) put(i, 531 + i * 9) }
        val a = HomeRigExtras.start()
        HomeRigExtras.frag<MediaExpand>(a).requireView().findViewById<View>(R.id.style_media_radio).performClick()
        idle(300)
        val panel = HomeRigExtras.frag<RadioContent>(a)
        fun stations() = panel.mAdapter.mData.children.map { it.data as Station }
        HomeRig.waitFor { stations().size == 8 }
        // The empty preset 2 is dropped and the others keep their ids. Level is the preset's index
        // divided by six, plus 65536 on FM: ids 0 to 5 give 0 and ids 6 to 8 give 1.
        assertEquals(listOf(0, 1, 3, 4, 5, 6, 7, 8), stations().map { it.id })
        assertEquals(listOf(0, 0, 0, 0, 0, 1, 1, 1), stations().map { it.level - 65536 })
        panel.requireView().findViewById<View>(R.id.radio_list_band_am).performClick()
        // The AM tab sends "toBand 0"; the list reloads in the background, so the test waits for
        // the first AM frequency, 531.
        assertEquals("toBand 0", commands.last())
        HomeRig.waitFor { stations().firstOrNull()?.freq == 531 }
        assertEquals((0 until 8).toList(), stations().map { it.id })
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 1, 1), stations().map { it.level })
        val list = panel.requireView().findViewById<RecyclerView>(R.id.style_radio_list)
        // Tapping row 1 sends "toChannel 1", and the frequency becomes 540, which is 531 + 1 * 9.
        row(list, 1).performClick()
        assertEquals("toChannel 1", commands.last())
        assertEquals(540, radio.mFreq.value)
        assertEquals("AM", text(panel.requireView(), R.id.style_radio_band))
    }

    @Test
    fun stationRowShowsItsOwnStationOrThePlaceholder() {
        // One station at 9420 in Graz; the city is set to Graz to match.
        FakeProvider.radio().rows("content://com.valdetra.radio/station",
            mapOf("_id" to 1, "title" to "Welle Nord", "cover" to "", "favorite" to 0, "freq" to 9420, "city" to "Graz"))
        model(MainModel::class.java).city.value = "Graz"
        val holder = ViewHolder(LayoutInflater.from(HomeRigExtras.app).inflate(R.layout.radio_item_layout, null))
        // Binds a station with the given frequency into the same reused holder.
        fun bind(freq: Int) = Node.createNode(null, Station(0, 1, freq, 0), StationItem::class.java, null).onBindViewHolder(holder)
        bind(9420)
        HomeRig.waitFor { text(holder.itemView, R.id.station_item_title) == "Welle Nord" }
        bind(9430)
        HomeRig.settle()
        // After binding 9430, which has no stored station, the row shows the placeholder and not
        // the title left over from 9420.
        assertEquals("_ _ _ _ ", text(holder.itemView, R.id.station_item_title))
        FakeProvider.closeAll()
    }

    @Test
    fun radioCardFrequencyTexts() {
        model(MainModel::class.java).appId.value = 1
        val v = HomeRigExtras.frag<StyleRadioWidget>(HomeRigExtras.start(showCards = true)).requireView()
        fun shown() = listOf(R.id.style_radio_freq, R.id.style_radio_band_name, R.id.style_radio_unit).map { text(v, it) }
        // The FM value is shown divided by 100 with at least one decimal: 8775 becomes 87.75 and
        // 10000 becomes 100.0.
        for ((freq, want) in listOf(8750 to "87.5", 8775 to "87.75", 10000 to "100.0")) {
            radio.mFreq.value = freq
            assertEquals(listOf(want, "FM", "MHz"), shown())
        }
        // With band 0 the frequency is shown as it is, with AM and KHz.
        radio.mBand.value = 0
        for (freq in listOf(531, 1710)) {
            radio.mFreq.value = freq
            assertEquals(listOf("$freq", "AM", "KHz"), shown())
        }
    }

    @Test
    fun speedUnitConversionAndTripFormats() {
        // The saved unit flag is true, so the negative screen opens in mph.
        Settings(HomeRig.app).isSpeedUnit = true
        val a = HomeRigExtras.start()
        StyleHost.viewPage!!.setCurrentItem(0, false)
        idle(1700)
        val neg = HomeRigExtras.frag<NegativeScreen>(a)
        val v = neg.requireView()
        assertEquals("mph", text(v, R.id.style_negative_speed_unit))
        // 161 km/h shows as 100 and 3 as 1, so the fraction is cut off rather than rounded.
        for ((kmh, mph) in listOf(161 to 100, 3 to 1)) {
            trip.speed = kmh
            assertEquals(mph, neg.mSpeedView!!.speed)
        }
        trip.speed = 2
        // Each tap on the unit label toggles km/h and mph and sets the shown speed to 0 until the
        // next speed arrives; the last choice is saved as speed_unit in car_launcher.
        v.findViewById<View>(R.id.style_negative_speed_unit).performClick()
        assertEquals(listOf("km/h", "0"), listOf(text(v, R.id.style_negative_speed_unit), "${neg.mSpeedView!!.speed}"))
        trip.speed = 4
        assertEquals(4, neg.mSpeedView!!.speed)
        v.findViewById<View>(R.id.style_negative_speed_unit).performClick()
        assertEquals(listOf("mph", "0"), listOf(text(v, R.id.style_negative_speed_unit), "${neg.mSpeedView!!.speed}"))
        assertEquals(true, a.getSharedPreferences("car_launcher", Context.MODE_PRIVATE).getBoolean("speed_unit", false))

        // trip.unit switches all four unit labels at once, whatever the toggle chose.
        trip.unit = 1
        val units = listOf(R.id.style_negative_speed_unit, R.id.style_trip_current_unit, R.id.style_speed_current_unit, R.id.style_speed_average_unit)
        assertEquals(listOf("mph", "mi", "mph", "mph"), units.map { text(v, it) })
        trip.unit = 0
        assertEquals(listOf("km/h", "km", "km/h", "km/h"), units.map { text(v, it) })

        // 3_599_999 ms is 59 minutes and some seconds, shown as 0:59. 90_060_000 ms is 25 h 1 min,
        // shown as 25:1, with hours not wrapped at 24 and minutes not padded.
        for ((ms, hm) in listOf(3_599_999L to "0:59", 90_060_000L to "25:1")) {
            trip.duration = ms
            assertEquals(hm, text(v, R.id.trip_duration_hour) + ":" + text(v, R.id.trip_duration_min))
        }
        // Mileage is shown with one decimal, rounded: 0.04 gives 0.0 and 9.96 gives 10.0.
        for ((km, shown) in listOf(0.04f to "0.0", 9.96f to "10.0")) {
            trip.mileage = km
            assertEquals(shown, text(v, R.id.trip_value))
        }
        // The Y-axis maximum is 80 for speeds up to 55 and 160 for 150; a later list of just 10
        // still gives 160.
        for ((list, max) in listOf(listOf(50, 55) to 80f, listOf(90, 150) to 160f, listOf(10) to 160f)) {
            trip.speedList = ArrayList(list)
            assertEquals(max, neg.yAxis!!.mAxisMaximum)
        }
    }

    @Test
    fun compassNamesEightDirectionsClockwiseFromNorth() {
        val a = HomeRigExtras.start()
        val compass = HomeRigExtras.frag<StyleCompass>(a).requireView()
        val sensor = HomeRigExtras.frag<StyleSensor>(a).requireView()
        // Each name covers a sector around its direction: 22 is N, 23 is NE, 337 is NW and 338 is
        // N again. -10 shows as 350 and 370 as 10. The compass text uses five spaces and the
        // sensor card four.
        val cases = listOf(0 to "N     0°", 22 to "N     22°", 23 to "NE     23°", 180 to "S     180°",
            270 to "W     270°", 337 to "NW     337°", 338 to "N     338°", 359 to "N     359°", -10 to "N     350°", 370 to "N     10°")
        for ((bearing, want) in cases) {
            trip.bearing = bearing
            assertEquals(want, text(compass, R.id.compass_bearing_title))
            assertEquals(want.replace("     ", "    "), text(sensor, R.id.compass_bearing_title))
        }
    }

    @Test
    fun deviceCardBtIconFollowsTheConnectionState() {
        val v = HomeRigExtras.frag<StyleExtra>(HomeRigExtras.start()).requireView()
        val state = model(BluetoothModel::class.java).bluetoothState
        // States 2 and 3 pick style_negative_bt_p; 0, 1 and 6 pick style_negative_bt_n.
        for ((s, icon) in listOf(0 to R.drawable.style_negative_bt_n, 2 to R.drawable.style_negative_bt_p, 1 to R.drawable.style_negative_bt_n,
                3 to R.drawable.style_negative_bt_p, 6 to R.drawable.style_negative_bt_n)) {
            state.value = s
            assertEquals("state $s", icon, shadowOf(v.findViewById<ImageView>(R.id.style_device_bt_status).drawable).createdFromResId)
        }
    }
}
