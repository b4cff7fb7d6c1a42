/*
 * Robolectric tests for the negative screen, which is page 0 of StyleHost.viewPage. Each test sets
 * fields on the app's trip manager, weather manager or MainModel and then reads the screen's
 * views, chart, compass and media card. Most values show right after they are set, but the screen
 * needs 1.5 s to settle after being paged to. The lane animation is checked to stop while another
 * page is showing. The weather test also checks that views rebuilt by a detach and attach get
 * updates and the old ones do not.
 */
package com.valdetra.launcher2

import android.content.Context
import com.valdetra.launcher2.HomeRigExtras.idle
import com.valdetra.launcher2.HomeRigExtras.model
import com.valdetra.launcher2.HomeRigExtras.text
import com.valdetra.launcher2.style.NegativeScreen
import com.valdetra.launcher2.style.StyleHost
import com.valdetra.launcher2.style.StyleTimeWeather
import com.valdetra.launcher2.style.StyleWeather
import com.valdetra.launcher2.style.negative.NegativeBtMusic
import com.valdetra.launcher2.style.negative.NegativeMedia
import com.valdetra.launcher2.style.negative.NegativeMusic
import com.valdetra.launcher2.style.negative.NegativeOnline
import com.valdetra.launcher2.style.negative.NegativeRadio
import com.valdetra.launcher2.views.CompassView
import com.valdetra.manger.module.main.MainModel
import com.valdetra.weather.WeatherManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** J33-J37: the negative screen (page 0 of the host pager). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class NegativeScreenTest {
    /**
     * Each test starts and ends with a fresh HomeRig, so trip, weather and model values do not
     * carry over.
     */
    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() = HomeRig.finish()

    /**
     * The trip manager is shared on the app object, and setting its fields updates the screen with
     * no extra wait.
     */
    private val trip get() = HomeRigExtras.app.mTripManager

    /** starts the home screen and swipes to the negative screen; its gauges settle after 1.5 s */
    private fun negative(a: MainActivity = HomeRigExtras.start()): NegativeScreen {
        // Jumps to page 0 without animation; 1700 ms is longer than the 1.5 s the gauges need.
        StyleHost.viewPage!!.setCurrentItem(0, false)
        idle(1700)
        return HomeRigExtras.frag(a)
    }

    @Test
    fun speedShowsAndATapSwitchesToMph() {
        val neg = negative()
        // Only the last value counts, so 60, 80, 60 leaves 60.
        listOf(60, 80, 60).forEach { trip.speed = it }
        assertEquals(60, neg.mSpeedView!!.speed)
        trip.speed = 100
        assertEquals(100, neg.mSpeedView!!.speed)
        neg.requireView().findViewById<android.view.View>(R.id.speed_view).performClick()
        // A tap switches to mph: 100 km/h shows as 62. The choice is saved as speed_unit in the
        // car_launcher preferences.
        assertEquals(62, neg.mSpeedView!!.speed)
        assertEquals("mph", text(neg.requireView(), R.id.style_negative_speed_unit))
        assertTrue(neg.requireContext().getSharedPreferences("car_launcher", Context.MODE_PRIVATE).getBoolean("speed_unit", false))
    }

    @Test
    fun tripStatisticsAndSpeedChart() {
        val neg = negative()
        val v = neg.requireView()
        trip.averageSpeed = 48
        trip.maxSpeed = 120
        // 5,400,000 ms is 90 minutes, which shows as hour "1" and minute "30".
        trip.duration = 5_400_000L
        // The mileage shows one decimal: 12.345 becomes "12.3".
        trip.mileage = 12.345f
        trip.speedList = arrayListOf(90, 120)
        assertEquals("48", text(v, R.id.average_speed_value))
        assertEquals("120", text(v, R.id.max_speed_value))
        assertEquals("1", text(v, R.id.trip_duration_hour))
        assertEquals("30", text(v, R.id.trip_duration_min))
        assertEquals("12.3", text(v, R.id.trip_value))
        // The chart's y axis goes up to 130, above the top sample of 120.
        assertEquals(130f, neg.yAxis!!.mAxisMaximum)
        val entries = neg.mLineChart!!.data.dataSets[0].entries
        // The chart lists the samples in reverse order: [90, 120] becomes [120, 90].
        assertEquals(listOf(120f, 90f), entries.map { it.y })
    }

    @Test
    fun bearingTurnsTheCompassAndNamesTheDirection() {
        val v = negative().requireView()
        trip.bearing = 100
        // The label joins the direction name, two spaces and the degrees.
        assertEquals("E  100°", text(v, R.id.compass_bearing_title))
        assertEquals("100", text(v, R.id.compass_angle))
        assertEquals(100f, v.findViewById<CompassView>(R.id.style_compass).bearing)
        // From 10° to 350° the compass turns back through north, the short way.
        val compass = v.findViewById<CompassView>(R.id.style_compass)
        fun tick() = ReflectionHelpers.getField<Float>(compass, "tickPosition")
        trip.bearing = 10
        idle(1000)
        trip.bearing = 350
        // Part way through the turn from 10° to 350°, the tick has gone below 100. It is moving
        // down past north, not the long way up.
        assertTrue(tick() < 100f)
        idle(1000)
        // The tick ends at 3500 for 350°.
        assertEquals(3500f, tick())
    }

    @Test
    fun laneFramesEaseInStopWhenLeftAndRunAgainOnReturn() {
        val a = HomeRigExtras.start()
        val pager = StyleHost.viewPage!!
        pager.setCurrentItem(0, false)
        idle(300)
        // The negative screen is built during the short visit to page 0. While page 1 shows, its
        // average speed stays empty.
        pager.setCurrentItem(1, false)
        idle(1700)
        val neg = HomeRigExtras.frag<NegativeScreen>(a)
        trip.averageSpeed = 48
        assertEquals("", text(neg.requireView(), R.id.average_speed_value))
        pager.setCurrentItem(0, false)
        idle(1700)
        // The lane animation drawable shows up only after the screen has been back in view long
        // enough.
        HomeRig.waitFor { neg.mAnim?.drawable != null }
        trip.speed = 120
        idle(20)
        // At 120 km/h the lane frame level reaches 2 within 20 ms.
        assertEquals(2, neg.mLevel)
        pager.setCurrentItem(1, false)
        idle(100)
        val level = neg.mLevel
        idle(400)
        // While page 1 shows, the level stays where it was.
        assertEquals(level, neg.mLevel)
        pager.setCurrentItem(0, false)
        idle(1700)
        // Back on page 0 the frames run again, and the drawable's level follows mLevel.
        assertNotEquals(level, neg.mLevel)
        assertEquals(neg.mLevel, neg.mAnim!!.drawable.level)
    }

    @Test
    fun weatherShowsOnTheNegativeScreenAndTheWeatherCard() {
        val a = HomeRigExtras.start()
        val card = HomeRigExtras.frag<StyleWeather>(a).requireView()
        val v = negative(a).requireView()
        // 23.6 is rounded to "24℃" on both the negative screen and the weather card. The card puts
        // two spaces before the weather name.
        WeatherManager.initialize(a).weather = WeatherManager.WeatherInfo("01", "23.6", "Sunny", "Berlin")
        assertEquals("24℃", text(v, R.id.weather_temp))
        assertEquals("Berlin", text(v, R.id.weather_city))
        assertEquals("24℃", text(card, R.id.weather_temp))
        assertEquals("  Sunny", text(card, R.id.weather_name))
        // A temperature of "n/a" leaves the last shown value, 24, in place.
        WeatherManager.initialize(a).weather = WeatherManager.WeatherInfo("01", "n/a", "Rain", "Berlin")
        assertEquals("24℃", text(v, R.id.weather_temp))
        val frags = listOf(negative(a), HomeRigExtras.frag<StyleWeather>(a), HomeRigExtras.frag<StyleTimeWeather>(a))
        val old = frags.map { it.requireView() }
        // A detach and attach rebuilds each fragment's view. The old views must stop updating and
        // the new ones must start.
        for (f in frags) {
            f.parentFragmentManager.beginTransaction().detach(f).commitNow()
            f.parentFragmentManager.beginTransaction().attach(f).commitNow()
        }
        // After the rebuild, "18" reaches only the new views as "18℃"; the old views keep "24℃".
        WeatherManager.initialize(a).weather = WeatherManager.WeatherInfo("01", "18", "Rain", "Bonn")
        for (o in old) assertEquals("24℃", text(o, R.id.weather_temp))
        for (f in frags) assertEquals("18℃", text(f.requireView(), R.id.weather_temp))
    }

    @Test
    fun mediaCardFollowsTheSource() {
        val neg = negative()
        val appId = model(MainModel::class.java).appId
        // The media card is the child fragment in the media_widget container, and it is replaced
        // when the source changes.
        fun card() = neg.childFragmentManager.findFragmentById(R.id.media_widget)!!
        // With no source set, the music card is shown.
        assertTrue(card() is NegativeMusic)
        appId.value = 1
        idle(600)
        assertTrue(card() is NegativeRadio)
        // The radio card shows 87.5 when no frequency has been tuned.
        assertEquals("87.5", text(card().requireView(), R.id.style_radio_freq))
        appId.value = 3
        idle(600)
        assertTrue(card() is NegativeBtMusic)
        assertEquals("Bluetooth disconnected", text(card().requireView(), R.id.media_title))
        appId.value = 7
        idle(600)
        assertTrue(card() is NegativeOnline)
        // NegativeOnline.me points at the current online card instance.
        assertTrue((NegativeOnline.me as Any) is NegativeOnline)
        appId.value = 10
        idle(600)
        assertTrue(card() is NegativeMedia)
        // An appId with no card of its own falls back to the music card.
        appId.value = 99
        idle(600)
        assertTrue(card() is NegativeMusic)
    }
}
