/*
 * Tests the wallpaper picker and the home's wallpaper. The picker is built from the intent the
 * home starts, and a tapped wallpaper is saved to the AppViewModel and the "CarLauncher"
 * preferences. The home shows the wallpaper named by defWallpaper, sets the system wallpaper once,
 * and picks a skin to go with the wallpaper.
 */
package com.valdetra.launcher2

import android.app.WallpaperManager
import android.content.Context
import android.widget.ImageSwitcher
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.HomeRigExtras.idle
import com.valdetra.launcher2.HomeRigExtras.model
import com.valdetra.launcher2.HomeRigExtras.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qin.skin.SkinCore

/** J49, J51: the wallpaper picker and applying the chosen wallpaper. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class WallpaperTest {
    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() = HomeRig.finish()

    /**
     * The same preferences file whose start-up defaults StartupTest checks.
     */
    private fun prefs(c: Context) = c.getSharedPreferences("CarLauncher", Context.MODE_PRIVATE)

    /** the wallpaper switcher holds the image of the drawable res (the switcher's shadow keeps no real next/current view) */
    private fun shows(a: android.app.Activity, res: Int): Boolean {
        val sw = a.findViewById<ImageSwitcher>(R.id.home_wallpaper)
        val want = a.resources.getDrawable(res, null).constantState
        // Drawables from the same resource share their constant state even when they are separate
        // objects, so this finds the image without a reference to the view's drawable.
        return (0 until sw.childCount).any { (sw.getChildAt(it) as ImageView).drawable?.constantState == want }
    }

    @Test
    fun pickerSetsTheTappedWallpaperAndCloses() {
        val home = HomeRigExtras.start()
        home.startWallpaperActivity()
        // The home only asks for the picker; the shadow records the intent, and the picker is then
        // built from it.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(WallpaperActivity::class.java.name, intent.component?.className)
        val picker = Robolectric.buildActivity(WallpaperActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.wallpapers_list)
        // Two wallpapers to choose from; row 1 is wallpaper_01.
        assertEquals(2, list.adapter!!.itemCount)
        row(list, 1).performClick()
        idle()
        assertTrue(shows(picker, R.drawable.wallpaper_01))
        // The setup button saves the choice to the view model and the preferences and then closes
        // the picker; waitFor keeps idling until it is finishing.
        picker.findViewById<android.view.View>(R.id.setup_wallpaper).performClick()
        idle()
        assertEquals("wallpaper_01", model(AppViewModel::class.java).defWallpaper.value)
        assertEquals("wallpaper_01", prefs(picker).getString("wallpaper", null))
        HomeRig.waitFor { idle(100); picker.isFinishing }
    }

    @Test
    fun homeShowsTheWallpaperSetsTheSystemOneOnceAndSwitchesSkin() {
        val a = HomeRigExtras.start()
        val wm = WallpaperManager.getInstance(a)
        // set_paper defaults to true and is cleared once the system wallpaper has been set.
        HomeRig.waitFor { !prefs(a).getBoolean("set_paper", true) }
        val id = wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM)
        assertTrue(id > 0)
        assertTrue(shows(a, R.drawable.wallpaper_def))
        // The skin files are copied before the switch, so wallpaper_01 has a skin to load.
        HomeRig.skinsCopied()
        model(AppViewModel::class.java).defWallpaper.value = "wallpaper_01"
        assertTrue(shows(a, R.drawable.wallpaper_01))
        assertNotNull(SkinCore.skinCore().skinDelegate.skin)
        model(AppViewModel::class.java).defWallpaper.value = "wallpaper_def"
        // Going back to the default wallpaper leaves no skin active.
        assertNull(SkinCore.skinCore().skinDelegate.skin)
        model(AppViewModel::class.java).defWallpaper.value = "no_such_wallpaper"
        // A name with no drawable falls back to wallpaper_def.
        assertTrue(shows(a, R.drawable.wallpaper_def))
        HomeRig.settle(400)
        // The system wallpaper id is unchanged after these switches, so it is set only once.
        assertEquals(id, wm.getWallpaperId(WallpaperManager.FLAG_SYSTEM))
    }
}
