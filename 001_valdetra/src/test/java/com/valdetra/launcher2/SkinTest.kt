/*
 * Tests skin switching by comparing the colour of meter digit drawables, through colorOf, with the
 * app's own digit and with digits loaded straight from the skin files. A skin comes from the theme
 * dialog, from the persist.lsec.themetype property at start-up, or from the lamp state. Each
 * change is also checked in the property and in the backgrounds or wallpaper it brings. setUp
 * copies the skin files first, so skin01Path and skin02Path exist for every test.
 */
package com.valdetra.launcher2

import android.app.WallpaperManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.valdetra.launcher2.HomeRig.app
import com.valdetra.launcher2.HomeRig.colorOf
import com.valdetra.launcher2.HomeRig.idle
import com.valdetra.launcher2.HomeRig.main
import com.valdetra.launcher2.style.ThemeDialog
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.launcher2.views.SpeedView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import qin.skin.Skin
import qin.skin.SkinCore
import qin.utils.Utils
import java.io.File

/** J15-J17 (theme dialog, skin at start-up, lamp) and the skin lookup's fallback to the app's resource. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = HomeRig.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SkinTest {
    @Before fun setUp() {
        HomeRig.reset()
        HomeRig.skinsCopied()
    }
    @After fun tearDown() = HomeRig.finish()

    /**
     * Reads the property map that Utils keeps, where the app stores the chosen theme.
     */
    private val theme get() = Utils.props["persist.lsec.themetype"]

    /** The first digit of the home page's speed readout, a skinned drawable. */
    private fun digit(a: FragmentActivity): Drawable = (main(a).findViewById<SpeedView>(R.id.speed_view).getChildAt(0) as ImageView).drawable

    /**
     * The colour of digit 0 with no skin, the baseline for the app's own look.
     */
    private val appDigit get() = colorOf(app.getDrawable(R.drawable.meter_number_0)!!)

    /**
     * Loads the skin file on its own and reads its digit 0, apart from SkinCore, so the result
     * does not depend on the active skin.
     */
    private fun skinDigit(path: String) = Skin.loadSkin(app, path)!!.let { colorOf(it.getDrawable(it.getId("meter_number_0", "drawable")!!)) }

    /** Speed 88 and speed 11 show digits of different colours; the readout goes back to 0. */
    private fun assertDigitsApart(a: FragmentActivity) {
        // Speeds 88 and 11 start with different digits, so a skin whose digits all look alike
        // would fail here.
        app.mTripManager.speed = 88
        val eight = colorOf(digit(a))
        app.mTripManager.speed = 11
        assertNotEquals(eight, colorOf(digit(a)))
        // Put back to 0 so digit() again shows the 0 that the other checks compare with
        // meter_number_0.
        app.mTripManager.speed = 0
    }

    private fun pickTheme(a: FragmentActivity, button: Int) {
        // The theme button opens a ThemeDialog under the tag "Theme"; a tap on one of its radio
        // buttons applies that skin.
        main(a).findViewById<View>(R.id.iv_theme).performClick()
        idle(300)
        (a.supportFragmentManager.findFragmentByTag("Theme") as ThemeDialog).requireView().findViewById<View>(button).performClick()
        idle(300)
    }

    @Test fun themeDialogAppliesThePickedSkin() {
        val a = HomeRig.start().get()
        assertEquals(appDigit, colorOf(digit(a)))
        assertDigitsApart(a)
        pickTheme(a, R.id.rb_theme_2)
        // Picking a theme also closes the dialog.
        assertNull(a.supportFragmentManager.findFragmentByTag("Theme"))
        assertEquals(skinDigit(app.skin02Path), colorOf(digit(a)))
        assertDigitsApart(a)
        // A skinned theme button gets a bitmap background, while the app's own look uses a state
        // list.
        assertTrue(a.findViewById<View>(R.id.iv_theme).background is BitmapDrawable)
        assertEquals("2", theme)
        pickTheme(a, R.id.rb_theme_0)
        assertEquals(appDigit, colorOf(digit(a)))
        assertTrue(a.findViewById<View>(R.id.iv_theme).background is StateListDrawable)
        assertEquals("0", theme)
    }

    @Test fun themeDialogShowsTheStoredTheme() {
        // Stored before start so the dialog has to read it rather than keep its own state.
        Utils.props["persist.lsec.themetype"] = "2"
        val a = HomeRig.start().get()
        main(a).findViewById<View>(R.id.iv_theme).performClick()
        idle(300)
        val dialog = a.supportFragmentManager.findFragmentByTag("Theme") as ThemeDialog
        assertEquals(R.id.rb_theme_2, dialog.mRGTheme!!.checkedRadioButtonId)
        assertTrue(dialog.isAdded)
    }

    @Test fun startupLoadsTheSkinNamedByTheThemeProperty() {
        Utils.props["persist.lsec.themetype"] = "2"
        // The default wallpaper is set too, so the start-up skin is checked with that wallpaper in
        // place.
        app.appModel.defWallpaper.value = "wallpaper_def0"
        val a = HomeRig.start().get()
        assertEquals(skinDigit(app.skin02Path), colorOf(digit(a)))
    }

    @Test fun lampOnSwitchesToNightSkinAndWallpaperAndOffBack() {
        val a = HomeRig.start().get()
        val wallpapers = WallpaperManager.getInstance(app)
        // Lamp on selects skin 01, night wallpaper wallpaper_def1 and theme "1"; lamp off goes
        // back to the app's drawables, wallpaper_def0 and "0".
        app.mainModel.isLampOn().value = true
        idle(300)
        assertEquals(skinDigit(app.skin01Path), colorOf(digit(a)))
        assertDigitsApart(a)
        assertTrue(wallpapers.hasResourceWallpaper(R.drawable.wallpaper_def1))
        assertEquals("1", theme)
        app.mainModel.isLampOn().value = false
        idle(300)
        assertEquals(appDigit, colorOf(digit(a)))
        assertTrue(wallpapers.hasResourceWallpaper(R.drawable.wallpaper_def0))
        assertEquals("0", theme)
    }

    @Test fun skinLookupFallsBackToTheAppResource() {
        val skin = SkinHelper()
        val core = SkinCore.skinCore()
        // With no skin set up, a lookup by name gives the app's resource.
        assertEquals(appDigit, colorOf(skin.getDrawable("meter_number_0")!!))
        core.setupNewSkin(app.skin01Path)
        // Checked first so the next line proves the skin is used, not the app's resource.
        assertNotEquals(appDigit, skinDigit(app.skin01Path))
        assertEquals(skinDigit(app.skin01Path), colorOf(skin.getDrawable(R.drawable.meter_number_0)!!))
        // A name the skin does not carry still resolves, to the app's own drawable.
        assertEquals(colorOf(app.getDrawable(R.drawable.media_def_icon)!!), colorOf(skin.getDrawable("media_def_icon")!!))
        // A skin path with no file behind it leaves lookups on the app's resources.
        core.setupNewSkin(File(app.filesDir, "missing.skin").path)
        assertEquals(appDigit, colorOf(skin.getDrawable("meter_number_0")!!))
    }
}
