/*
 * Robolectric tests that start the home screen through HomeRig and HomeRigExtras, seed
 * FakeProvider rows and model values, then read the media cards and the media panel pages. The
 * panel pages are reached by clicking tab buttons in MediaExpand. Everything the UI sends to the
 * system is recorded as strings in `commands`. Writes to a fake provider collect in its `updates`
 * list. Provider loads and fragment swaps finish later, so checks wait with waitFor or idle before
 * reading views. MediaManager's values are shared across tests, so tearDown puts them back to
 * empty ones.
 */
package com.valdetra.launcher2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.net.Uri
import android.util.SparseIntArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.media.MediaApp
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.HomeRigExtras.commands
import com.valdetra.launcher2.HomeRigExtras.idle
import com.valdetra.launcher2.HomeRigExtras.model
import com.valdetra.launcher2.HomeRigExtras.row
import com.valdetra.launcher2.HomeRigExtras.text
import com.valdetra.launcher2.media.MediaController
import com.valdetra.launcher2.media.MediaWidget
import com.valdetra.launcher2.style.media.MediaExpand
import com.valdetra.launcher2.style.media.StyleBtMusicWidget
import com.valdetra.launcher2.style.media.StyleMediaWidget
import com.valdetra.launcher2.style.media.StyleMusicWidget
import com.valdetra.launcher2.style.media.StyleOnlineWidget
import com.valdetra.launcher2.style.media.StyleRadioWidget
import com.valdetra.launcher2.style.media.content.BtMusicContent
import com.valdetra.launcher2.style.media.content.MusicContent
import com.valdetra.launcher2.style.media.content.OnlineContent
import com.valdetra.launcher2.style.media.content.RadioContent
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** J25-J32: the media card on the home page, the media panel and its pages. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
class MediaCardsTest {
    /**
     * Every test starts from a fresh rig, so models, commands and fake providers from an earlier
     * test are not seen.
     */
    @Before fun setUp() = HomeRig.reset()

    @After fun tearDown() {
        HomeRig.finish()
        FakeProvider.closeAll()
        // MediaManager's values live outside the activity and outlast it. Without these resets,
        // one test's track, player, play time or cover would still be showing on the next test's
        // third-party card.
        MediaManager.mId3.value = MediaManager.Id3(null, null, 0)
        MediaManager.mMediaApp.value = MediaApp()
        MediaManager.mPlayTime.value = MediaManager.PlayTime(0, 0)
        MediaManager.mIcon.value = null
    }

    /**
     * Builds one media-provider song row. Duration is in milliseconds, so 245000 is 4 min 5 s and
     * shows as "04:05".
     */
    private fun song(id: Int, name: String, artist: String, ms: Int) =
        mapOf("_id" to id, "_data" to "/music/$id.mp3", "_display_name" to name, "artist" to artist, "duration" to ms, "favorite" to 0)

    /**
     * Builds one online-station row. The online card later joins country, local and type into its
     * artist line: "DE Berlin Pop".
     */
    private fun station(id: Int, title: String) =
        mapOf("_id" to id, "_data" to "http://radio/$id", "title" to title, "country" to "DE", "local" to "Berlin", "type" to "Pop", "favorite" to 0)

    /**
     * Switches the media panel to another page by clicking that tab. The 300 ms idle lets the page
     * fragment swap finish before the caller looks the page up.
     */
    private fun tab(a: MainActivity, id: Int) {
        HomeRigExtras.frag<MediaExpand>(a).requireView().findViewById<View>(id).performClick()
        idle(300)
    }

    @Test
    fun musicCardPlaysAndShowsTimes() {
        // List 1 feeds the music card, so play/pause picks up this single song.
        FakeProvider.media().rows("content://com.valdetra.media/list/1", song(5, "Song A", "Band", 245000))
        val v = HomeRigExtras.frag<StyleMusicWidget>(HomeRigExtras.start(showCards = true)).requireView()
        v.findViewById<View>(R.id.media_play_pause).performClick()
        idle(100)
        assertEquals("Song A", text(v, R.id.media_title))
        assertEquals("Band", text(v, R.id.media_artist))
        // Seeking to 60000 ms shows "01:00". The total of 245000 ms stays "04:05".
        HomeRigExtras.app.musicPresenter.seekTo(60000)
        assertEquals("01:00", text(v, R.id.play_time))
        assertEquals("04:05", text(v, R.id.totle_time))
    }

    @Test
    fun musicPanelListsThePlayListAndPlaysATappedSong() {
        // The same three songs go into lists 1 and 2, so the panel shows three rows whichever of
        // the two lists it reads.
        val songs = arrayOf(song(1, "One", "A", 1000), song(2, "Two", "B", 2000), song(3, "Three", "C", 3000))
        FakeProvider.media().apply {
            rows("content://com.valdetra.media/list/1", *songs)
            rows("content://com.valdetra.media/list/2", *songs)
        }
        val panel = HomeRigExtras.frag<MusicContent>(HomeRigExtras.start())
        val list = panel.songsRecyclerView!!
        // The rows arrive from the provider asynchronously, so the count is polled rather than
        // read at once.
        HomeRig.waitFor { list.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, panel.noDataMsg!!.visibility)
        // Row 1 is "Two"; after the tap the panel's title view names the song now playing.
        row(list, 1).performClick()
        idle(100)
        assertEquals("Two", text(panel.requireView(), R.id.style_radio_freq_title))
    }

    @Test
    fun radioCardShowsTheStationAndStepsAndSeeks() {
        // appId 1 selects the radio source, so the radio card is the one shown.
        model(MainModel::class.java).appId.value = 1
        val radio = FakeProvider.radio()
        radio.rows("content://com.valdetra.radio/station",
            mapOf("_id" to 4, "title" to "Rock FM", "cover" to "", "favorite" to 0, "freq" to 10800, "city" to "DEF"))
        val v = HomeRigExtras.frag<StyleRadioWidget>(HomeRigExtras.start(showCards = true)).requireView()
        // The frequency 10800 shows as "108.0" with band FM and unit MHz, so the card divides by
        // 100.
        model(RadioModel::class.java).mFreq.value = 10800
        assertEquals("108.0", text(v, R.id.style_radio_freq))
        assertEquals("FM", text(v, R.id.style_radio_band_name))
        assertEquals("MHz", text(v, R.id.style_radio_unit))
        // The station title comes from the provider row whose freq matches the tuned frequency,
        // and that lookup is asynchronous.
        HomeRig.waitFor { text(v, R.id.style_radio_title) == "Rock FM" }
        v.findViewById<View>(R.id.style_radio_favorite).performClick()
        // The favorite tap writes favorite=1 back to the station provider. The last update is also
        // the assertion's message, so a failure prints what was written.
        assertTrue(radio.updates.last(), radio.updates.last().contains("favorite=1"))
        v.findViewById<View>(R.id.style_radio_next).performClick()
        v.findViewById<View>(R.id.style_radio_prev).performLongClick()
        // A click on next sends nextStation, and a long click on prev sends seekPrevStation.
        // Filtering on "Station" drops any other commands.
        assertEquals(listOf("nextStation", "seekPrevStation"), commands.filter { it.contains("Station") })
    }

    /** A solid PNG of [colour] at [path]; a card that shows it has that colour in the middle of its icon. */
    private fun png(path: File, colour: Int) = path.outputStream().use {
        // A 64x64 bitmap filled with one colour, so any pixel of it, including the middle one, is
        // that colour.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    /**
     * Returns null while the view shows something other than a BitmapDrawable, so waitFor keeps
     * polling until the loaded cover arrives.
     */
    private fun middle(v: View, id: Int): Int? = (v.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }

    /**
     * NATIVE graphics mode makes bitmaps hold real pixels, so PNGs decode and getPixel returns the
     * colour that was drawn.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun btAndRadioCardsShowTheCoverFilesAndTheStationOfTheCity() {
        val dir = HomeRigExtras.app.cacheDir
        png(File(dir, "bt.png"), Color.RED)
        png(File(dir, "nord.png"), Color.BLUE)
        model(MainModel::class.java).appId.value = 3
        val a = HomeRigExtras.start(showCards = true)
        val bt = HomeRigExtras.frag<StyleBtMusicWidget>(a).requireView()
        model(BluetoothModel::class.java).apply {
            // bluetoothState 2 is the state the BT panel test reads as "Connected". Bumping
            // trackChanged signals a new track, and the card reloads its cover from iconPath.
            bluetoothState.value = 2; iconPath.value = File(dir, "bt.png").path; trackChanged.value = (trackChanged.value ?: 0) + 1
        }
        HomeRig.waitFor { middle(bt, R.id.media_icon) == Color.RED }
        FakeProvider.radio().rows("content://com.valdetra.radio/station",
            mapOf("_id" to 1, "title" to "Welle Nord", "cover" to File(dir, "nord").path, "favorite" to 0, "freq" to 9420, "city" to "Graz"))
        // The city matches the station row's city, and appId 1 then swaps the card area from the
        // BT card to the radio card.
        model(MainModel::class.java).apply { city.value = "Graz"; appId.value = 1 }
        idle(1000)
        val radio = HomeRigExtras.frag<StyleRadioWidget>(a).requireView()
        model(RadioModel::class.java).mFreq.value = 9420
        HomeRig.waitFor { text(radio, R.id.style_radio_title) == "Welle Nord" }
        HomeRig.waitFor { middle(radio, R.id.style_radio_cover) == Color.BLUE }
    }

    @Test
    fun radioPanelShowsPresetsAndTunesATappedOne() {
        // Three FM presets, stored as 87.5, 90.1 and 108.0 MHz times 100.
        model(RadioModel::class.java).mFmChannels.value = SparseIntArray().apply {
            put(65536, 8750); put(65537, 9010); put(65538, 10800)
        }
        val a = HomeRigExtras.start()
        tab(a, R.id.style_media_radio)
        // Opening the radio page also switches the source, which is recorded as openAppId 1.
        assertTrue(commands.contains("openAppId 1"))
        val panel = HomeRigExtras.frag<RadioContent>(a)
        val list = panel.requireView().findViewById<RecyclerView>(R.id.style_radio_list)
        HomeRig.waitFor { list.adapter!!.itemCount == 3 }
        // Row 2 holds 10800, which shows as "108.0".
        assertEquals("108.0", text(row(list, 2), R.id.music_item_title))
        row(list, 2).performClick()
        idle(400)
        // Tapping row 2 tunes that preset with toChannel 2, shows its frequency as the title and
        // records 2 as lastPosition.
        assertTrue(commands.contains("toChannel 2"))
        assertEquals("108.0", text(panel.requireView(), R.id.style_radio_freq_title))
        assertEquals(2, panel.lastPosition)
    }

    @Test
    fun presetRowsLeaveTheirRowsToTheFavorites() {
        model(RadioModel::class.java).mFmChannels.value = SparseIntArray().apply {
            put(65536, 8750); put(65537, 9010); put(65538, 10800)
        }
        FakeProvider.radio().rows("content://com.valdetra.radio/station",
            mapOf("_id" to 1, "title" to "Nord", "cover" to "", "favorite" to 1, "freq" to 9420, "city" to "DEF"),
            mapOf("_id" to 2, "title" to "Sued", "cover" to "", "favorite" to 1, "freq" to 10100, "city" to "DEF"))
        val a = HomeRigExtras.start()
        tab(a, R.id.style_media_radio)
        val v = HomeRigExtras.frag<RadioContent>(a).requireView()
        val list = v.findViewById<RecyclerView>(R.id.style_radio_list)
        // Before the switch the list shows the three presets.
        HomeRig.waitFor { list.childCount == 3 }
        v.findViewById<View>(R.id.radio_list_favorites).performClick()
        // The favorites view swaps the three presets for the two favorite stations. The first is
        // 9420, shown as "94.2".
        HomeRig.waitFor { list.childCount == 2 && text(list.getChildAt(0), R.id.music_item_title) == "94.2" }
        // Tuning preset 1 (9010) while the favorites are shown must not mark any favorite row,
        // since neither has that frequency.
        model(RadioModel::class.java).apply { mFreq.value = 9010; mChannel.value = 1 }
        assertEquals(0, (0 until list.childCount).count { list.getChildAt(it).isSelected })
    }

    @Test
    fun btCardShowsTheTrackAndSendsMediaKeys() {
        // appId 3 selects the Bluetooth source.
        model(MainModel::class.java).appId.value = 3
        val v = HomeRigExtras.frag<StyleBtMusicWidget>(HomeRigExtras.start(showCards = true)).requireView()
        model(BluetoothModel::class.java).apply {
            // A total of 185000 ms is 3 min 5 s, shown as "03:05". The play time of 60000 ms is
            // "01:00".
            bluetoothState.value = 2; title.value = "Song"; artist.value = "Artist"; totalTime.value = 185000; playTime.value = 60000
        }
        assertEquals("Song", text(v, R.id.media_title))
        assertEquals("Artist", text(v, R.id.media_artist))
        assertEquals("01:00", text(v, R.id.play_time))
        assertEquals("03:05", text(v, R.id.totle_time))
        v.findViewById<View>(R.id.media_prev).performClick()
        v.findViewById<View>(R.id.media_play_pause).performClick()
        // Each button sends a "command 0 133 n" string, and the recorded order follows the clicks:
        // prev first, then play/pause.
        assertEquals(listOf("command 0 133 88", "command 0 133 85"), commands.filter { it.startsWith("command") })
    }

    @Test
    fun btPanelShowsTheConnectedPhone() {
        val a = HomeRigExtras.start()
        tab(a, R.id.style_media_btav)
        assertTrue(commands.contains("openAppId 3"))
        val v = HomeRigExtras.frag<BtMusicContent>(a).requireView()
        model(BluetoothModel::class.java).apply {
            // phoneBattery is a string; "80" ends up as progress 80 on the battery bar.
            bluetoothState.value = 2; connectedDevName.value = "Phone"; phoneBattery.value = "80"
        }
        assertEquals("Connected", text(v, R.id.style_btav_conection))
        assertEquals("Phone", text(v, R.id.style_btav_device))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.style_btav_msg_layout).visibility)
        assertEquals(80, v.findViewById<ProgressBar>(R.id.style_btav_battery).progress)
        v.findViewById<View>(R.id.style_btav_device_manager).performClick()
        // The device-manager button is forwarded as sendOnClick 514.
        assertTrue(commands.contains("sendOnClick 514"))
    }

    @Test
    fun onlinePanelPlaysATappedStationAndTheCardShowsIt() {
        // List 8 holds the online stations; opening its tab switches to source 7.
        FakeProvider.media().rows("content://com.valdetra.media/list/8", station(1, "Radio One"), station(2, "Radio Two"))
        val a = HomeRigExtras.start()
        tab(a, R.id.style_media_fm)
        assertTrue(commands.contains("openAppId 7"))
        val panel = HomeRigExtras.frag<OnlineContent>(a).requireView()
        val list = panel.findViewById<RecyclerView>(R.id.style_radio_list)
        HomeRig.waitFor { list.adapter!!.itemCount == 2 }
        row(list, 1).performClick()
        HomeRig.waitFor { text(panel, R.id.style_radio_freq_title) == "Radio Two" }
        // The pip button leaves the panel for the cards. The 1000 ms idle lets the online card
        // appear and pick up the station playing.
        HomeRigExtras.frag<MediaExpand>(a).requireView().findViewById<View>(R.id.style_media_expand_show_pip).performClick()
        idle(1000)
        val card = HomeRigExtras.frag<StyleOnlineWidget>(a).requireView()
        HomeRig.waitFor { text(card, R.id.media_title) == "Radio Two" }
        assertEquals("DE Berlin Pop", text(card, R.id.media_artist))
    }

    @Test
    fun thirdPartyCardShowsThePlayerAndSwitchesSourceWithFocus() {
        // appId 10 selects the third-party player card, which reads MediaManager's shared values.
        model(MainModel::class.java).appId.value = 10
        val a = HomeRigExtras.start(showCards = true)
        val v = HomeRigExtras.frag<StyleMediaWidget>(a).requireView()
        MediaManager.mId3.value = MediaManager.Id3("Track", "Band", 3)
        MediaManager.mMediaApp.value = MediaApp("com.example.player", "Player")
        // From the assertions below, the first value is the total (245000, "04:05") and the second
        // the position (60000, "01:00").
        MediaManager.mPlayTime.value = MediaManager.PlayTime(245000, 60000)
        assertEquals("Track", text(v, R.id.media_title))
        assertEquals("Band", text(v, R.id.media_artist))
        assertEquals("Player", text(v, R.id.style_media_app_title))
        assertEquals("01:00", text(v, R.id.play_time))
        assertEquals("04:05", text(v, R.id.totle_time))
        // Picking radio on this card requests audio focus from AudioManager and switches the
        // source with openAppId 1.
        v.findViewById<View>(R.id.style_media_mode_radio).performClick()
        val am = a.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertNotNull(shadowOf(am).lastAudioFocusRequest)
        assertTrue(commands.contains("openAppId 1"))
        idle(1000)
        HomeRigExtras.frag<StyleRadioWidget>(a)
    }

    @Test
    fun aFavoriteShownForTheNewSongIsNotWrittenBack() {
        val media = FakeProvider.media()
        // The same song goes into lists 1 to 3, so the music page finds it in whichever list it
        // reads.
        for (list in 1..3) media.rows("content://com.valdetra.media/list/$list", song(1, "One", "A", 1000))
        // The online station is stored as a favorite, so its checkbox must turn checked once it
        // plays.
        media.rows("content://com.valdetra.media/list/8", station(1, "Radio One") + ("favorite" to 1))
        val a = HomeRigExtras.start()
        val music = HomeRigExtras.frag<MusicContent>(a)
        row(music.songsRecyclerView!!, 0).performClick()
        HomeRig.waitFor { music.requireView().findViewById<CheckBox>(R.id.style_music_favorite).isChecked }
        tab(a, R.id.style_media_fm)
        val online = HomeRigExtras.frag<OnlineContent>(a).requireView()
        row(online.findViewById(R.id.style_radio_list), 0).performClick()
        HomeRig.waitFor { online.findViewById<CheckBox>(R.id.style_music_favorite).isChecked }
        // Showing the stored favorite state on the checkboxes must not write anything back, so the
        // media provider saw no updates.
        assertEquals(emptyList<String>(), media.updates)
    }

    @Test
    fun pagesRecreatedInPlaceKeepOneProviderObserver() {
        val a = HomeRigExtras.start()
        // Counts how many content observers a detach and attach of the page leaves behind. Zero
        // means the torn-down view unregistered what the new view registered.
        fun recreated(f: Fragment, uri: String): Int {
            val observers = { shadowOf(a.contentResolver).getContentObservers(Uri.parse(uri)).size }
            val before = observers()
            f.parentFragmentManager.beginTransaction().detach(f).commitNow()
            f.parentFragmentManager.beginTransaction().attach(f).commitNow()
            return observers() - before
        }
        tab(a, R.id.style_media_fm)
        assertEquals(0, recreated(HomeRigExtras.frag<OnlineContent>(a), "content://com.valdetra.media/list/8"))
        tab(a, R.id.style_media_radio)
        assertEquals(0, recreated(HomeRigExtras.frag<RadioContent>(a), "content://com.valdetra.radio/local_assert"))
    }

    /**
     * An in-memory square cover of the given size, for feeding MediaManager.mIcon directly.
     */
    private fun cover(size: Int, colour: Int) = BitmapDrawable(HomeRigExtras.app.resources, Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) })

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun thirdPartyCardKeepsTheNewestCover() {
        model(MainModel::class.java).appId.value = 10
        val v = HomeRigExtras.frag<StyleMediaWidget>(HomeRigExtras.start(showCards = true)).requireView()
        // A large red cover followed at once by a small blue one. If the slower red one were
        // applied last, it would cover the newer blue one.
        MediaManager.mIcon.value = cover(3000, Color.RED)
        MediaManager.mIcon.value = cover(8, Color.BLUE)
        // Waits long enough for both covers to be handled before reading the pixel.
        HomeRig.settle(1500)
        assertEquals(Color.BLUE, middle(v, R.id.media_icon))
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun olderMediaBarsTakeACoverAfterTheirViewIsGone() {
        val errors = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Records exceptions thrown on any thread during the test instead of letting them crash
        // it; the old handler comes back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Both media bars run in a bare FragmentActivity, outside the home screen.
        val bars = listOf(MediaController(), MediaWidget())
        try {
            bars.forEach { c.get().supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
            // A large cover is posted and the bars are removed at once, so handling of the cover
            // finishes after their views are gone.
            MediaManager.mIcon.value = cover(400, Color.RED)
            bars.forEach { c.get().supportFragmentManager.beginTransaction().remove(it).commitNow() }
            HomeRig.settle(1500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
            // Shuts the activity down even if the block above threw.
            c.pause().stop().destroy()
        }
        // Handling a cover after the view is gone must not raise any error on any thread.
        assertEquals(emptyList<Throwable>(), errors)
    }
}
