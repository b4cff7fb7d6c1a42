/*
 * Adds helpers on top of HomeRig for the media, negative-screen, card and wallpaper tests, and
 * provides FakeProvider, which serves the radio and media apps' data from in-memory SQLite.
 * install adds an app through HomeRig and then broadcasts ACTION_PACKAGE_ADDED, so the launcher
 * picks the app up as it would at runtime. FakeProvider keeps one table per URI path: rows
 * recreates the table and notifies observers, query and update read and write it, and update also
 * logs each call. Every created provider is recorded in the companion, so closeAll can close their
 * databases at the end of a test.
 */
package com.valdetra.launcher2

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.LauncherApps
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.manger.AutoManager
import org.robolectric.Robolectric
import qin.x_core.client.java.XCore

/** Extras on top of HomeRig for the media/negative/cards/wallpaper/other-host tests. */
object HomeRigExtras {
    val app: LauncherApplication get() = HomeRig.app
    val commands: MutableList<String> get() = AutoManager.requestInstance().commands

    /** starts the home screen; showCards: the media card and the PiP card show (not the media panel) */
    fun start(showCards: Boolean = false): MainActivity {
        // Setting this before start makes the home screen come up with the media and PiP cards
        // instead of the media panel.
        if (showCards) StyleModel.pipWindowShowing.value = true
        return HomeRig.start().get()
    }

    /** installs a launchable app, then tells the launcher as the package installer does */
    fun install(pkg: String, label: String): ComponentName = HomeRig.install(pkg, label).also {
        // A package: URI with the package name, as the system sends it; idle then lets the
        // launcher's receiver run.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)))
        idle()
    }

    /** forgets the data-bus clients of earlier tests' (destroyed) cards: a process has one set */
    fun resetBus() = bus().clear()

    /** the data-bus clients of the process */
    fun bus() = XCore::class.java.getDeclaredField("CORES").apply { isAccessible = true }.get(null) as MutableSet<*>

    fun idle(ms: Long = 0) = HomeRig.idle(ms)

    /**
     * View models come from the application's provider, so a test and the activity share the same
     * instances.
     */
    fun <T : ViewModel> model(c: Class<T>): T = app.getViewModelProvider()[c]

    /**
     * Unlike HomeRig.fragment it never returns null, and the error names the missing class.
     */
    inline fun <reified T : Fragment> frag(a: FragmentActivity): T = HomeRig.fragment<T>(a) ?: error("no " + T::class.java.simpleName)

    /** the app's label as the system's launcher list gives it */
    fun label(pkg: String): String =
        app.getSystemService(LauncherApps::class.java).getActivityList(pkg, Process.myUserHandle())[0].label.toString()

    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()

    /** the list's row at position (laid out) */
    fun row(list: RecyclerView, pos: Int): View {
        // Scrolls to the row first, then waits, because the row only exists once the list has laid
        // it out.
        list.scrollToPosition(pos)
        HomeRig.waitFor { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}

/** The media and radio apps' providers for the tests: one in-memory table per path, filled with rows(). */
class FakeProvider : ContentProvider() {
    /**
     * In-memory database, separate for each provider instance.
     */
    private val db = SQLiteDatabase.create(null)
    val updates = mutableListOf<String>()
    private fun table(uri: Uri) = "t_" + uri.pathSegments.joinToString("_")

    fun rows(uri: String, vararg rows: Map<String, Any?>) {
        val t = table(Uri.parse(uri))
        db.execSQL("DROP TABLE IF EXISTS $t")
        // Column types come from the first row only: a String value makes TEXT, anything else
        // INTEGER.
        db.execSQL("CREATE TABLE $t (" + rows[0].entries.joinToString { (k, v) -> "$k " + if (v is String) "TEXT" else "INTEGER" } + ")")
        // Numbers are stored as Long and null stays null; a value that is neither String nor
        // Number fails the cast.
        rows.forEach { r -> db.insert(t, null, ContentValues().apply { r.forEach { (k, v) -> if (v is String) put(k, v) else put(k, (v as Number?)?.toLong()) } }) }
        // notifyChange lets observers of this URI query again.
        context!!.contentResolver.notifyChange(Uri.parse(uri), null)
    }

    /**
     * Records the instance so that closeAll can close its database.
     */
    override fun onCreate() = true.also { open += this }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query(table(uri), p, s, a, null, null, o)
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?): Int {
        // Logs the URI, the values and the selection arguments so tests can assert on what the
        // launcher wrote.
        updates += "$uri $v ${a?.joinToString()}"
        return db.update(table(uri), v, s, a)
    }
    /**
     * getType, insert and delete do nothing here: null, null and 0 rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0

    companion object {
        private val open = mutableListOf<FakeProvider>()
        fun closeAll() { open.forEach { it.db.close() }; open.clear() }
        /**
         * Each call registers a new provider under its authority.
         */
        fun media(): FakeProvider = Robolectric.setupContentProvider(FakeProvider::class.java, "com.valdetra.media")
        fun radio(): FakeProvider = Robolectric.setupContentProvider(FakeProvider::class.java, "com.valdetra.radio")
    }
}
