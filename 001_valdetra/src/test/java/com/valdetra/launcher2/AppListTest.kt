/*
 * Drives the home screen under Robolectric to check the app drawer, its icons and the recent-app
 * list. Each test installs fake packages through HomeRig, starts home, taps the Apps button and
 * then polls the grid's item texts with waitFor until they equal the expected order. HomeRig.reset
 * runs before every test and HomeRig.finish after it. HomeRig.started is read once and discarded
 * before the action under test, so the following read holds only the intents that action started.
 */
package com.valdetra.launcher2

import android.app.usage.UsageStatsManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.HomeRig.app
import com.valdetra.launcher2.HomeRig.colorOf
import com.valdetra.launcher2.HomeRig.idle
import com.valdetra.launcher2.HomeRig.install
import com.valdetra.launcher2.HomeRig.texts
import com.valdetra.launcher2.HomeRig.waitFor
import com.valdetra.launcher2.style.StyleApps
import com.valdetra.launcher2.style.StyleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import qin.skin.SkinCore

/** J07-J09, J12, J13 and the LauncherModel rules: the app drawer and the app lists it rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = HomeRig.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppListTest {
    @Before fun setUp() = HomeRig.reset()
    @After fun tearDown() = HomeRig.finish()

    /** Starts home and taps the Apps button; returns the drawer grid. */
    private fun openDrawer(): Pair<FragmentActivity, RecyclerView> {
        val a = HomeRig.start().get()
        HomeRig.main(a).findViewById<android.view.View>(R.id.iv_app).performClick()
        // Lets the switch to the drawer page settle before the grid is read.
        idle(300)
        // Fails here if StyleApps or its grid has not been created.
        return a to HomeRig.fragment<StyleApps>(a)!!.mAllAppsView!!
    }

    /**
     * Passes only on an exact match, so both the set of names and their order count.
     */
    private fun drawerShows(grid: RecyclerView, vararg names: String) = waitFor { texts(grid) == names.toList() }

    /**
     * Installed as gamma, alpha, Beta, but shown alpha, Beta, gamma, so the sort ignores case; a
     * case-sensitive order would put Beta first.
     */
    @Test fun drawerListsAppsByNameAndLaunchesTheTapped() {
        install("com.example.gamma", "gamma")
        val alpha = install("com.example.alpha", "alpha")
        install("com.example.beta", "Beta")
        val (_, grid) = openDrawer()
        // The drawer is page 2 of the host pager.
        assertEquals(2, StyleHost.viewPage!!.currentItem)
        drawerShows(grid, "alpha", "Beta", "gamma")
        HomeRig.started()
        HomeRig.item(grid, "alpha").performClick()
        // single fails if the tap started no intent or more than one.
        val launch = HomeRig.started().single()
        assertEquals(alpha, launch.component)
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER))
    }

    /**
     * The launcher's own activity is left out, while two launcher activities of one package appear
     * as two entries.
     */
    @Test fun drawerSkipsOwnPackageAndListsEachLauncherActivity() {
        install(app.packageName, "Launcher", MainActivity::class.java.name)
        install("com.example.cam", "Front", "com.example.cam.Front")
        install("com.example.cam", "Rear", "com.example.cam.Rear")
        val (_, grid) = openDrawer()
        drawerShows(grid, "Front", "Rear")
    }

    /**
     * A user app's long press asks for ACTION_DELETE with a package: uri naming it.
     */
    @Test fun longPressUserAppAsksToUninstall() {
        install("com.example.alpha", "alpha")
        val (_, grid) = openDrawer()
        drawerShows(grid, "alpha")
        HomeRig.started()
        assertTrue(HomeRig.item(grid, "alpha").performLongClick())
        val delete = HomeRig.started().single()
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals(Uri.parse("package:com.example.alpha"), delete.data)
    }

    /**
     * The long press on a system app is still consumed, as true shows, yet starts no intent.
     */
    @Test fun longPressSystemAppStartsNothing() {
        install("com.example.sys", "sys", system = true)
        val (_, grid) = openDrawer()
        drawerShows(grid, "sys")
        HomeRig.started()
        assertTrue(HomeRig.item(grid, "sys").performLongClick())
        assertEquals(emptyList<Intent>(), HomeRig.started())
    }

    @Test fun installedAppAppearsAfterPackageBroadcast() {
        install("com.example.alpha", "alpha")
        val (_, grid) = openDrawer()
        drawerShows(grid, "alpha")
        // The model is ended twice and started again before the install, so the package broadcast
        // must reach the restarted model.
        app.mLauncherModel.run { end(); end(); start() }
        install("com.example.delta", "delta")
        // The new app shows up only through this ACTION_PACKAGE_ADDED broadcast.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")))
        drawerShows(grid, "alpha", "delta")
    }

    @Test fun appsHiddenByCarVanishAndReturn() {
        install("com.example.alpha", "alpha")
        install("com.example.beta", "beta")
        val (_, grid) = openDrawer()
        drawerShows(grid, "alpha", "beta")
        // Listing a package in hideApps removes it from the grid; an empty list brings it back.
        app.mainModel.hideApps.value = listOf("com.example.alpha")
        drawerShows(grid, "beta")
        app.mainModel.hideApps.value = listOf()
        drawerShows(grid, "alpha", "beta")
    }

    /**
     * App icons are drawn on a background tile that is apps_size_bg pixels wide. The pixel at x 4,
     * half way down, lies on that tile, so it shows the tile colour rather than the app's own
     * icon.
     */
    @Test fun iconsAreComposedOnTheSkinTileAndFollowTheSkin() {
        install("com.example.alpha", "alpha")
        HomeRig.skinsCopied()
        val (_, grid) = openDrawer()
        drawerShows(grid, "alpha")
        fun tile() = ((HomeRig.item(grid, "alpha").findViewById<ImageView>(R.id.app_icon).drawable) as BitmapDrawable).bitmap
        val size = app.resources.getInteger(R.integer.apps_size_bg)
        assertEquals(size, tile().width)
        val appBg = colorOf(app.getDrawable(R.drawable.icon_bg)!!)
        assertEquals(appBg, tile().getPixel(4, size / 2))
        // Turning the lamp on switches to the skin, so the tile must be redrawn from the skin's
        // icon_bg.
        app.mainModel.isLampOn().value = true
        val skinBg = colorOf(SkinCore.skinCore().skinDelegate.getDrawable("icon_bg", "drawable")!!)
        // The two backgrounds must differ, or the wait below would prove nothing.
        assertNotEquals(appBg, skinBg)
        waitFor { tile().getPixel(4, size / 2) == skinBg }
    }

    /**
     * The phone package, listed in the custom filter, shows icon_style_bt itself, while alpha
     * still gets the composed tile of apps_size_bg width. Sorting ignores case, so alpha comes
     * before Phone.
     */
    @Test fun customFilterGivesListedPackagesTheirOwnIcon() {
        install("com.valdetra.bt", "Phone")
        install("com.example.alpha", "alpha")
        val (_, grid) = openDrawer()
        drawerShows(grid, "alpha", "Phone")
        fun icon(name: String) = HomeRig.item(grid, name).findViewById<ImageView>(R.id.app_icon).drawable
        assertEquals(colorOf(app.getDrawable(R.drawable.icon_style_bt)!!), colorOf(icon("Phone")))
        assertEquals(app.resources.getInteger(R.integer.apps_size_bg), icon("alpha").intrinsicWidth)
    }

    /**
     * Each package is used at a given time before now. Expected: new (2000 ms ago), mid (10000)
     * and old (50000). The launcher itself is the most recent at 1000 but is skipped, and idle at
     * 3000 is skipped because its foreground time is 0.
     */
    @Test fun recentAppsAreMostRecentFirstSkippingUnusedAndOwn() {
        val now = System.currentTimeMillis()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        fun used(pkg: String, label: String, ago: Long, fg: Long = 1000) {
            if (pkg != app.packageName) install(pkg, label)
            // All stats go into the weekly interval with the same time window; only the last-used
            // time and the foreground time differ.
            usage.addUsageStats(UsageStatsManager.INTERVAL_WEEKLY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                .setFirstTimeStamp(now - 100_000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - ago)
                .setTotalTimeInForeground(fg).build())
        }
        used("com.example.old", "old", 50_000)
        used("com.example.new", "new", 2_000)
        used(app.packageName, "Launcher", 1_000)
        used("com.example.idle", "idle", 3_000, fg = 0)
        used("com.example.mid", "mid", 10_000)
        HomeRig.start()
        waitFor { app.mLauncherModel.recentApps.map { it.mDisplayName } == listOf("new", "mid", "old") }
    }
}

