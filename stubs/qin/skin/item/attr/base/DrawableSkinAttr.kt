// Replaces qin.skin.item.attr.base.DrawableSkinAttr of the skin library: a drawable by name (tag), falling back to id.
package qin.skin.item.attr.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import qin.skin.SkinDelegate

open class DrawableSkinAttr(tag: String? = null, id: Int = 0, resId: Int = id, defId: Int = resId) :
    SimpleSkinAttr<Drawable>(tag, tag, "drawable", defId) {

    fun setAttr(name: String, id: Int) {
        resTitle = name
        defId = id
    }

    override fun getResult(delegate: SkinDelegate): Drawable? =
        (resTitle ?: delegate.nameOf(defId))?.let { delegate.getDrawable(it, type, defId) }

    override fun apply(view: View, newDrawable: Drawable) {
        if (view is ImageView) view.setImageDrawable(newDrawable) else view.background = newDrawable
    }
}
