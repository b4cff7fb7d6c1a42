/*
 * Tests the launcher's start through HomeRig.start(): the defaults stored at process start, what
 * the home activity shows and asks for, how the HOME intent and Back move the pager, the pinned
 * display density and the notification listener check. The pager is read through the static
 * StyleHost.viewPage, where page 1 is the main page. Each test starts from HomeRig.reset() and
 * ends with HomeRig.finish().
 */
package com.valdetra.launcher2

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.provider.Settings.Secure
import android.widget.ImageSwitcher
import android.widget.ImageView
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.HomeRig.app
import com.valdetra.launcher2.HomeRig.colorOf
import com.valdetra.launcher2.HomeRig.idle
import com.valdetra.launcher2.style.StyleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** J01-J06: process start, the home activity, HOME and Back keys, density, listener access. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = HomeRig.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartupTest {
    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() = HomeRig.finish()

    /**
     * The action that opens the notification listener settings; its presence in HomeRig.started()
     * shows the home asked for access.
     */
    private val settingsAction = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

    @Test fun processStartCopiesSkinsAndStoresDefaults() {
        HomeRig.skinsCopied()
        idle()
        // Comparing the whole map means process start stores these three defaults and no other
        // key.
        assertEquals(
            mapOf("autoPager" to true, "set_paper" to true, "wallpaper" to "wallpaper_def"),
            app.getSharedPreferences("CarLauncher", 0).all
        )
    }

    @Test fun homeShowsWallpaperAndHostAndAsksForLocation() {
        val a = HomeRig.start().get()
        val wall = a.findViewById<ImageSwitcher>(R.id.home_wallpaper).currentView as ImageView
        // The switcher's current image must be the default wallpaper.
        assertEquals(colorOf(a.getDrawable(R.drawable.wallpaper_def)!!), colorOf(wall.drawable))
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.host_fragment) is StyleHost)
        assertEquals(Color.TRANSPARENT, a.window.statusBarColor)
        // Exactly one permission is asked for, either coarse or fine location.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.single() in
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test fun homeKeyWhileHomeReturnsToMainPage() {
        val c = HomeRig.start()
        // Page 2 is left of nothing else; the HOME intent that arrives while the home is in front
        // must go back to page 1.
        StyleHost.viewPage!!.setCurrentItem(2, false)
        idle(300)
        c.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        idle(600)
        assertEquals(1, StyleHost.viewPage!!.currentItem)
    }

    @Test fun homeKeyAfterLeavingOnlyResumes() {
        val c = HomeRig.start()
        StyleHost.viewPage!!.setCurrentItem(0, false)
        idle(300)
        // userLeaving, pause and stop come first, so this HOME intent reaches a home that was
        // left; then the pager stays on page 0.
        c.userLeaving().pause().stop()
        c.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        c.restart().start().resume()
        idle(600)
        assertEquals(0, StyleHost.viewPage!!.currentItem)
    }

    @Test fun backReturnsToMainPageAndStaysHome() {
        val a = HomeRig.start().get()
        StyleHost.viewPage!!.setCurrentItem(0, false)
        idle(300)
        // Back moves to page 1 and must not finish the home activity.
        a.onBackPressed()
        idle(600)
        assertEquals(1, StyleHost.viewPage!!.currentItem)
        assertFalse(a.isFinishing)
    }

    @Test @Config(qualifiers = "w1280dp-h480dp-land-hdpi")
    fun densityIsPinnedTo160() {
        val a = HomeRig.start().get()
        for (m in listOf(a.resources.displayMetrics, app.resources.displayMetrics)) {
            assertEquals(160, m.densityDpi)
            assertEquals(1f, m.density)
            assertEquals(1.25f, m.scaledDensity)
        }
        // With density pinned to 1, this dimension resolves to 600 px.
        assertEquals(600f, a.resources.getDimension(R.dimen.auto_style_host_widget_width))
    }

    @Test fun withoutListenerAccessListenerSettingsOpen() {
        // An empty listener list means the app has no notification access.
        Secure.putString(app.contentResolver, "enabled_notification_listeners", "")
        HomeRig.start()
        assertTrue(HomeRig.started().any { it.action == settingsAction })
    }

    @Test fun withListenerAccessNoSettingsOpen() {
        val listener = ComponentName(app.packageName, MediaManager::class.java.name)
        // Naming MediaManager in the list grants access, so no settings screen opens.
        Secure.putString(app.contentResolver, "enabled_notification_listeners", listener.flattenToString())
        HomeRig.start()
        assertFalse(HomeRig.started().any { it.action == settingsAction })
    }
}
