/*
 * Tests the rules that other jobs rely on. Settings keeps component lists and a package list as
 * JSON strings in the "car_launcher" preferences, and the tests write raw strings there to see how
 * bad data is read back. RandomIconCache hands out an index per key. MediaManager, a notification
 * listener service, publishes the playing app, ID3 data, icon and play time through static
 * LiveData.
 */
package com.valdetra.launcher2

import android.content.ComponentName
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.HomeRig.app
import com.valdetra.launcher2.HomeRig.idle
import com.valdetra.launcher2.utils.RandomIconCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Rules the jobs rest on: Settings' stored lists, the random icon caches, MediaManager. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = HomeRig.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    @Before fun setUp() = HomeRig.reset()

    /**
     * The preferences file that Settings reads its lists from; the tests write to it directly to
     * plant bad JSON.
     */
    private val prefs get() = app.getSharedPreferences("car_launcher", 0)
    /**
     * The class name p.Main matches the "clazz" values in the JSON below.
     */
    private fun cn(p: String) = ComponentName(p, "$p.Main")

    @Test fun unsetOrUnreadableListsAreEmpty() {
        val s = Settings(app)
        assertEquals(emptyList<ComponentName>(), s.getComponentNames(Settings.KEY_EMBEDDED_APPS_NAME))
        assertEquals(emptyList<ComponentName>(), s.commonApps)
        assertEquals(emptyList<String>(), s.embeddedApps)
        // Text that is not JSON gives an empty list instead of an exception.
        prefs.edit().putString(Settings.KEY_COMMON_APPS_NAME, "{not json").commit()
        assertEquals(emptyList<ComponentName>(), s.commonApps)
    }

    @Test fun badEntryMidArrayKeepsTheEntriesReadBeforeIt() {
        // "b" has no clazz and 7 is no object. The component lists stop at b and keep only a. The
        // package list needs only pkg, so it keeps a and b and stops at 7. c is never read in
        // either case.
        val json = """[{"pkg":"a","clazz":"a.Main"},{"pkg":"b"},7,{"pkg":"c","clazz":"c.Main"}]"""
        prefs.edit().putString(Settings.KEY_COMMON_APPS_NAME, json).putString(Settings.KEY_EMBEDDED_APPS_NAME, json).commit()
        val s = Settings(app)
        assertEquals(listOf(cn("a")), s.commonApps)
        assertEquals(listOf(cn("a")), s.getComponentNames(Settings.KEY_EMBEDDED_APPS_NAME))
        // Sorted because the package list comes back without a set order.
        assertEquals(listOf("a", "b"), s.embeddedApps.sorted())
    }

    @Test fun componentListsKeepOrderAndDuplicatesButEmbeddedPackagesDropThem() {
        val s = Settings(app)
        val apps = listOf(cn("b"), cn("a"), cn("b"))
        s.commonApps = apps
        s.setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME, apps)
        // Component lists come back in the order stored, duplicates included.
        assertEquals(apps, s.commonApps)
        assertEquals(apps, s.getComponentNames(Settings.KEY_EMBEDDED_APPS_NAME))
        s.embeddedApps = listOf("x", "y", "x")
        // The package list drops the second "x".
        assertEquals(listOf("x", "y"), s.embeddedApps.sorted())
    }

    @Test fun randomIconsNeverRepeatTheLastPickAndKeepTheirKey() {
        val music = RandomIconCache("music_icon_0", 10)
        // 300 distinct keys on a cache of 10: every pick is in 0..9, no two picks in a row are
        // equal, and asking again for song5 gives its first pick.
        val picks = (0 until 300).map { music.get("song$it") }
        assertTrue(picks.all { it in 0..9 })
        assertTrue(picks.zipWithNext().none { (x, y) -> x == y })
        assertEquals(picks[5], music.get("song5"))
        // The app's own caches follow the same rules, with 10 icons for Bluetooth audio and 3 for
        // the radio.
        for ((cache, count) in listOf(app.btavRandomCache to 10, app.radioRandomCache to 3)) {
            val more = (0 until 300).map { cache.get("key$it") }
            assertTrue(more.all { it in 0 until count })
            assertTrue(more.zipWithNext().none { (x, y) -> x == y })
        }
    }

    @Test fun mediaSessionWithoutMetadataGivesAppButNoTrack() {
        HomeRig.install("com.example.player", "Player")
        // A real MediaSession supplies a token; the shadow then gives the controller the player's
        // package and a playing state at 5000 ms.
        val controller = MediaController(app, MediaSession(app, "player").sessionToken)
        shadowOf(controller).setPackageName("com.example.player")
        shadowOf(controller).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 5000, 1f).build())
        // Registered with the MediaSessionManager shadow so the listener finds this controller
        // when it connects.
        shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
        val listener = Robolectric.buildService(MediaManager::class.java).create().get()
        listener.onListenerConnected()
        idle()
        val media = MediaManager.mMediaApp.value!!
        assertTrue(media.isValid())
        assertEquals("Player", media.appTitle.toString())
        val id3 = MediaManager.mId3.value!!
        // With no metadata, title and artist are null, but the play state still comes through.
        assertEquals(listOf(null, null, PlaybackState.STATE_PLAYING), listOf(id3.title, id3.artist, id3.playState))
        assertNull(MediaManager.mIcon.value)
        assertFalse(MediaManager.mPlayTime.value!!.isValid)
        listener.onListenerDisconnected()
        // Disconnecting marks the media app invalid rather than clearing the LiveData.
        assertFalse(MediaManager.mMediaApp.value!!.isValid())
    }
}
