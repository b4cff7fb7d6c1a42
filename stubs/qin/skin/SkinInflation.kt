// Part of the qin.skin replacement: as the skin library does, the drawables that inflated layouts name
// (android:background, android:src) become skin attrs, so a skin change re-applies them by name.
package qin.skin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import qin.skin.item.attr.base.DrawableSkinAttr

internal object SkinInflation : Application.ActivityLifecycleCallbacks {
    private const val ANDROID = "http://schemas.android.com/apk/res/android"

    /** Wraps the factory that the activity installed (AppCompat's), keeping what it creates. */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val inflater = activity.layoutInflater
        val inner = inflater.factory2 ?: return
        val hook = object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                inner.onCreateView(parent, name, context, attrs)?.also { register(it, attrs) }

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
        }
        for (name in arrayOf("mFactory", "mFactory2")) {
            LayoutInflater::class.java.getDeclaredField(name).apply { isAccessible = true }.set(inflater, hook)
        }
    }

    private fun register(view: View, attrs: AttributeSet) {
        for (i in 0 until attrs.attributeCount) {
            val attr = attrs.getAttributeName(i)
            if (attrs.getAttributeNamespace(i) != ANDROID || (attr != "background" && attr != "src")) continue
            val id = attrs.getAttributeResourceValue(i, 0)
            if (id == 0 || view.resources.getResourceTypeName(id) != "drawable") continue
            SkinCore.skinCore().addInflatedAttr(view, object : DrawableSkinAttr(null, id) {
                override fun apply(view: View, newDrawable: Drawable) {
                    if (attr == "src" && view is ImageView) view.setImageDrawable(newDrawable) else view.background = newDrawable
                }
            })
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
