/*
 * Finds the home activity by querying the package manager with a HOME intent limited to this
 * package, builds it through Robolectric and runs the main looper against the wall clock for the
 * given time. It then walks the decor view, printing one indented line for each shown view, and
 * draws the decor view into a bitmap written out as PNG. Screen qualifiers, duration and output
 * path come from system properties.
 */
package com.valdetra.launcher2

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (tools/start.sh), not part of the test suite: launches the activity that the manifest names
 * for MAIN/HOME, the Application first as Android does, runs the main looper for a given number of
 * seconds, prints the text and id of each visible view and writes a PNG of the window.
 *   mvn -q test -Dtest=StartRun [-Dstart.seconds=3] [-Dstart.out=target/start.png]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    @Test
    fun run() {
        // Without start.qualifiers the screen is 1920x720 landscape at mdpi, as in the tests.
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w1920dp-h720dp-land-mdpi"))
        val seconds = System.getProperty("start.seconds", "3").toDouble()
        val out = File(System.getProperty("start.out", "target/start.png")).absoluteFile

        val app = RuntimeEnvironment.getApplication()
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.packageName)
        // first() throws when no activity in the package answers MAIN with HOME.
        val info = app.packageManager.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY).first().activityInfo
        // The intent is given its component so the activity receives it as if the system had
        // resolved it.
        home.component = ComponentName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, home).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Each pass moves the looper's clock 16 ms and also sleeps 16 ms of real time, so other
        // threads can do their work; three seconds give at most about 187 passes.
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            looper.idleFor(Duration.ofMillis(16))
            Thread.sleep(16)
        }
        println("${app.javaClass.name} -> ${info.name}")
        val root = activity.window.decorView
        print(root, 0)
        // A window of width or height 0 makes createBitmap throw, and drawing may fail too; either
        // way only a message is printed.
        try {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Creates the output folder, target by default, if it does not exist.
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("window: $out (${bitmap.width}x${bitmap.height})")
        } catch (e: Throwable) {
            println("no picture of the window: $e")
        }
    }

    private fun print(view: View, depth: Int) {
        // A view that is not shown is skipped with all its children.
        if (!view.isShown) return
        // Views with no id print none; an id with no resource entry, such as one set at run time,
        // prints as its number.
        val id = if (view.id > 0) try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { "${view.id}" } else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Two spaces of indent per level of depth.
        println("  ".repeat(depth) + view.javaClass.simpleName + (if (id.isEmpty()) "" else " #$id") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
