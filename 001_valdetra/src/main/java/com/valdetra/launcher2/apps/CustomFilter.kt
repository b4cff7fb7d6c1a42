/*
 * Loads per-package overrides from an xml resource once, at construction, and answers the launcher
 * model's filter questions from that list. Title and icon lookups take the first entry that
 * matches a component, and the hide check looks at every entry of a package.
 */
package com.valdetra.launcher2.apps

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Xml

import androidx.annotation.XmlRes

import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.launcher2.views.SkinHelper

import org.xmlpull.v1.XmlPullParser

/**
 * Reads `<entry pkg clazz icon android:title/>` items from an xml resource. An entry without clazz
 * covers every activity of its package. An entry with neither icon nor title hides the package.
 */
class CustomFilter(context: Context, @XmlRes xml: Int) : LauncherModel.Filter {

    /**
     * icon 0 means no icon was given; clazz null means the entry covers the whole package.
     */
    private class Entry(val pkg: String, val clazz: String?, val icon: Int, val title: String?)

    private val entries = ArrayList<Entry>()

    init {
        val parser = context.resources.getXml(xml)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Every tag other than entry is skipped, including its end tag.
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "entry") continue
            val attrs = Xml.asAttributeSet(parser)
            val a = context.obtainStyledAttributes(attrs, R.styleable.Entry)
            // The platform title attribute is read through its own array, apart from the entry
            // styleable.
            val t = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.title))
            // Entries without pkg are dropped.
            a.getString(R.styleable.Entry_pkg)?.let {
                entries.add(Entry(it, a.getString(R.styleable.Entry_clazz), a.getResourceId(R.styleable.Entry_icon, 0), t.getString(0)))
            }
            // Both typed arrays are recycled for every entry, including skipped ones.
            a.recycle()
            t.recycle()
        }
        parser.close()
    }

    /**
     * The first match wins, so an entry with a class listed after a package-wide entry for the
     * same package never applies.
     */
    private fun find(cn: ComponentName) = entries.firstOrNull {
        it.pkg == cn.packageName && (it.clazz == null || it.clazz == cn.className)
    }

    /**
     * Null when no entry matches or it has no title.
     */
    override fun fixTitle(componentName: ComponentName): String? = find(componentName)?.title

    // The icon goes through the skin, so a skin holding a drawable of the same name overrides it.
    override fun fixIcon(componentName: ComponentName, drawable: Drawable): Drawable? =
        find(componentName)?.icon?.takeIf { it != 0 }?.let { SkinHelper().getDrawable(it) }

    /**
     * Hides a package when any of its entries has neither icon nor title, whatever its clazz.
     */
    override fun hiddeApp(pkg: String): Boolean =
        entries.any { it.pkg == pkg && it.icon == 0 && it.title == null }
}
