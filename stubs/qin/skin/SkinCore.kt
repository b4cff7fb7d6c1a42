// Replaces qin.skin.SkinCore of the skin library: the current skin, and the views whose skin attrs re-apply on a skin change.
package qin.skin

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import qin.skin.item.attr.base.SkinAttr
import qin.skin.lisenter.OnSkinAttrLoadedCompletedListener

class SkinCore private constructor() {
    private var delegate: SkinDelegate? = null
    private val attrs = LinkedHashMap<View, LinkedHashSet<SkinAttr>>()
    private val listeners = LinkedHashSet<OnSkinAttrLoadedCompletedListener>()
    /** Attrs of inflated views, held no longer than their views. */
    private val inflated = java.util.WeakHashMap<View, MutableList<SkinAttr>>()

    @get:JvmName("skinDelegate")
    val skinDelegate: SkinDelegate
        get() = delegate ?: error("SkinCore.initialize(context) was not called")

    fun getSkinDelegate(): SkinDelegate = skinDelegate

    /** Loads the skin APK at path; a file that does not load leaves the app's own resources. */
    fun setupNewSkin(path: String) {
        skinDelegate.skin = Skin.loadSkin(skinDelegate.context, path)
        Log.i(TAG, "setupNewSkin $path -> ${skinDelegate.skin?.pkg}")
        applyAll()
    }

    fun clear() {
        skinDelegate.skin = null
        applyAll()
    }

    fun addSkinAttr(view: View, attr: SkinAttr) {
        attrs.getOrPut(view) { LinkedHashSet() }.add(attr)
    }

    internal fun addInflatedAttr(view: View, attr: SkinAttr) {
        inflated.getOrPut(view) { ArrayList() }.add(attr)
        if (skinDelegate.skin != null) attr.apply(view, skinDelegate)
    }

    fun removeSkinAttr(view: View, attr: SkinAttr) {
        attrs[view]?.let { if (it.remove(attr) && it.isEmpty()) attrs.remove(view) }
    }

    fun addOnSkinAttrLoadedCompletedListener(context: Context, l: OnSkinAttrLoadedCompletedListener) {
        listeners.add(l)
    }

    fun removeOnSkinAttrLoadedCompletedListener(context: Context, l: OnSkinAttrLoadedCompletedListener) {
        listeners.remove(l)
    }

    private fun applyAll() {
        val d = skinDelegate
        attrs.entries.map { it.key to it.value.toList() }.forEach { (view, list) -> list.forEach { it.apply(view, d) } }
        inflated.entries.toList().forEach { (view, list) -> list.forEach { it.apply(view, d) } }
        listeners.toList().forEach { it.onCompleted(d) }
    }

    companion object {
        private const val TAG = "SkinCore"
        private val instance = SkinCore()

        @JvmStatic fun skinCore(): SkinCore = instance

        @JvmStatic fun getInstance(): SkinCore = instance

        @JvmStatic fun initialize(context: Context) {
            if (instance.delegate != null) return
            instance.delegate = SkinDelegate(context.applicationContext, null)
            (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(SkinInflation)
        }
    }
}
