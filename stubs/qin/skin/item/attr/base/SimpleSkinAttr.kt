// Replaces qin.skin.item.attr.base.SimpleSkinAttr of the skin library: a skin attr that resolves one resource and applies it.
package qin.skin.item.attr.base

import android.view.View
import qin.skin.SkinDelegate

abstract class SimpleSkinAttr<T>(var tag: String?, resTitle: String?, val type: String, defId: Int) : SkinAttr() {
    /** The resource's entry name in the skin (and in the app). */
    @get:JvmName("resTitle") @set:JvmName("resTitle")
    var resTitle: String? = resTitle
    /** The app's own resource used when neither the skin nor the app has resTitle. */
    @get:JvmName("defId") @set:JvmName("defId")
    var defId: Int = defId

    fun setResTitle(title: String?) { resTitle = title }

    fun setDefId(id: Int) { defId = id }

    abstract fun getResult(delegate: SkinDelegate): T?

    abstract fun apply(view: View, result: T)

    override fun apply(view: View, delegate: SkinDelegate) {
        getResult(delegate)?.let { apply(view, it) }
    }
}
