/*
 * Sets up and tears down the Robolectric home-screen tests: it starts MainActivity, advances the
 * main looper, polls background work, installs fake launchable apps and reads texts and fragments
 * from the view tree. reset has to run before every test, because Robolectric keeps the static
 * state between tests: it removes every observer from the shared LiveData, clears the skin core,
 * nulls the MusicRes and RadioRes singletons and then builds them again for this test's
 * application. The controller field links start to finish, and finish must run before any state is
 * cleared so that old views stop reacting to it. waitFor and settle combine real sleeps with
 * looper idling because some work runs on separate threads.
 */
package com.valdetra.launcher2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.style.StyleMain
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.manger.AutoManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import qin.skin.SkinCore
import qin.skin.SkinInflation
import java.io.File
import java.time.Duration

/**
 * Starts the home screen, idles, installs apps; resets the process-wide state (singletons, shared LiveData and
 * their observers) that a real process starts without but Robolectric keeps from test to test.
 */
object HomeRig {
    /**
     * Landscape 1920x720 at mdpi, where one dp is one pixel, so layout widths such as 600 can be
     * compared directly.
     */
    const val SCREEN = "w1920dp-h720dp-land-mdpi"
    /**
     * Set by start and cleared by finish; null means no activity is open.
     */
    private var controller: ActivityController<MainActivity>? = null
    val app get() = RuntimeEnvironment.getApplication() as LauncherApplication

    fun reset() {
        finish()
        // An observer left on these shared objects by an earlier test's views would still receive
        // this test's values. The keys are copied with map before removal, so mObservers is not
        // changed while it is being iterated.
        val shared = listOf(StyleModel.pipWindowShowing, StyleModel.pipOverlayShowing, MusicEntry.musicListIndex,
            MediaManager.mId3, MediaManager.mMediaApp, MediaManager.mIcon, MediaManager.mPlayTime)
        for (d in shared) {
            @Suppress("UNCHECKED_CAST")
            val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(d) as Iterable<Map.Entry<Observer<Any?>, *>>
            observers.map { it.key }.forEach { (d as LiveData<Any?>).removeObserver(it) }
        }
        // Puts the music entry's shared fields back to the values a new process starts with.
        MusicEntry.musicListIndex.value = 1
        MusicEntry.allAudios = null
        MusicEntry.musicPresenter = null
        MusicEntry.favorites = null
        val core = SkinCore.skinCore()
        fun field(name: String) = SkinCore::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("attrs").get(core) as MutableMap<*, *>).clear()
        (field("listeners").get(core) as MutableSet<*>).clear()
        // A new process's start: the skin and the layout hook are set up for this test's application.
        field("delegate").set(core, null)
        // The SkinInflation callbacks are removed before initialize, which sets the skin up again,
        // so they are not registered twice on the same application.
        app.unregisterActivityLifecycleCallbacks(SkinInflation)
        SkinCore.initialize(app)
        SkinHelper.clearAll()
        StyleModel.pipWindowShowing.value = false
        StyleModel.pipOverlayShowing.value = false
        qin.utils.Utils.props.clear()
        AutoManager.requestInstance().commands.clear()
        // Nulls each singleton's static me field so that initialize builds a fresh one tied to
        // this test's app and workHandler.
        for (c in listOf(MusicRes::class.java, RadioRes::class.java)) c.getDeclaredField("me").apply { isAccessible = true }.set(null, null)
        MusicRes.initialize(app, app.workHandler)
        RadioRes.initialize(app, app.workHandler)
        // Runs the work that the initializers posted.
        idle()
    }

    /**
     * Moves the looper clock forward by ms and runs every task that falls due; with 0 it runs only
     * the tasks due now.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the main looper and the worker threads run until [done] holds (at most 5 s). */
    fun waitFor(done: () -> Boolean) {
        // The deadline is 5 s of real time. Each round sleeps 20 ms so worker threads can run,
        // then advances the looper 20 ms; check throws "timed out" if done is still false after
        // the deadline.
        val end = System.nanoTime() + 5_000_000_000L
        while (!done() && System.nanoTime() < end) {
            Thread.sleep(20)
            idle(20)
        }
        check(done()) { "timed out" }
    }

    /** What any thread left uncaught while [block] ran (background work has its own threads). */
    fun uncaught(block: () -> Unit): List<Throwable> {
        // Copy-on-write, because the handler may be called from several threads at the same time.
        val thrown = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        // finally puts the earlier handler back even if block throws.
        try { block() } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
        return thrown
    }

    /** Lets background work settle for a while (for the checks that something did not happen). */
    fun settle(ms: Long = 600) {
        // The default of 600 ms gives 30 rounds, each sleeping 20 ms and then idling 20 ms.
        repeat((ms / 20).toInt()) { Thread.sleep(20); idle(20) }
    }

    fun start(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it; idle(600) }

    /** Closes the activity of the test, so its views stop hearing the shared state. */
    fun finish() {
        val c = controller ?: return
        controller = null
        // During teardown LauncherApplication.me is switched to the activity's own application,
        // and the current value is put back afterwards. runCatching keeps a failing teardown from
        // breaking reset.
        val now = LauncherApplication.me
        LauncherApplication.me = c.get().application as LauncherApplication
        runCatching { c.pause().stop().destroy() }
        LauncherApplication.me = now
    }

    /** The home page (StyleMain) view of the started activity. */
    fun main(a: FragmentActivity): View = fragment<StyleMain>(a)!!.requireView()

    /** The intents started so far (and forgets them). */
    fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** The item of a list whose texts include [text]. */
    fun item(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

    /** Waits until both skin files are fully copied into the app directory (J01's background copy). */
    fun skinsCopied() = waitFor {
        // A skin file counts as copied only when its length equals the byte count of the matching
        // asset.
        listOf("01.skin", "02.skin").all { File(app.filesDir, it).length() == app.assets.open(it).use { s -> s.readBytes().size.toLong() } }
    }

    /** Installs a launchable app: package, launcher activity and what LauncherApps lists. */
    fun install(pkg: String, label: String, cls: String = "$pkg.Main", system: Boolean = false): ComponentName {
        // Registers the activity with a MAIN/LAUNCHER filter in the shadow package manager, then
        // adds a LauncherActivityInfo to the shadow LauncherApps. That object is built by
        // reflection because its constructor is not public. system sets FLAG_SYSTEM.
        val ctx: Context = app
        val cn = ComponentName(pkg, cls)
        val ai = ApplicationInfo().apply {
            packageName = pkg; this.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0; nonLocalizedLabel = label
        }
        val info = ActivityInfo().apply {
            packageName = pkg; name = cls; applicationInfo = ai; nonLocalizedLabel = label; exported = true; enabled = true
        }
        val pm = shadowOf(ctx.packageManager)
        pm.addOrUpdateActivity(info)
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())
        val lai = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java, from(Context::class.java, ctx), from(LauncherActivityInfoInternal::class.java, internal)
        )
        shadowOf(ctx.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), lai)
        return cn
    }

    /** Texts of the shown TextViews under [v], in order. */
    fun texts(v: View): List<String> = when {
        // A hidden view adds nothing and neither do its children, so the result is only what is on
        // screen.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every fragment of the activity, nested ones too. */
    fun fragments(a: FragmentActivity): List<Fragment> {
        // Depth first, with each fragment listed before its children.
        fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
        return a.supportFragmentManager.fragments.flatMap { all(it) }
    }

    /**
     * Returns the first added fragment of type T, or null if there is none.
     */
    inline fun <reified T : Fragment> fragment(a: FragmentActivity): T? = fragments(a).filterIsInstance<T>().firstOrNull { it.isAdded }

    /** The colour in the middle of a drawable as drawn (needs native graphics). */
    fun colorOf(d: Drawable): Int {
        // Both sides are at least 8, so a drawable with no intrinsic size still draws onto a
        // bitmap and has a middle pixel to read.
        val w = d.intrinsicWidth.coerceAtLeast(8); val h = d.intrinsicHeight.coerceAtLeast(8)
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        d.setBounds(0, 0, w, h); d.draw(Canvas(b))
        return b.getPixel(w / 2, h / 2)
    }
}
