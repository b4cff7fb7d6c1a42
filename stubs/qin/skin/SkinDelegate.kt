// Replaces qin.skin.SkinDelegate of the skin library: resolves a resource by name in the skin, then in the app, then by the given id.
package qin.skin

import android.content.Context
import android.graphics.drawable.Drawable

class SkinDelegate(val context: Context, var skin: Skin?) {

    /** The entry name of one of the app's own resources ("icon" for R.drawable.icon); null for id 0. */
    fun nameOf(id: Int): String? = if (id == 0) null else context.resources.getResourceEntryName(id)

    private fun appId(name: String, type: String, defId: Int): Int =
        context.resources.getIdentifier(name, type, context.packageName).takeIf { it != 0 } ?: defId

    fun getDrawable(name: String, type: String, defId: Int): Drawable? {
        skin?.let { s -> s.getId(name, type)?.let { return s.getDrawable(it) } }
        return appId(name, type, defId).takeIf { it != 0 }?.let { context.resources.getDrawable(it, context.theme) }
    }

    fun getDrawable(name: String, type: String): Drawable? = getDrawable(name, type, 0)

    fun getColor(name: String, type: String, defId: Int): Int? {
        skin?.let { s -> s.getId(name, type)?.let { return s.resources.getColor(it, null) } }
        return appId(name, type, defId).takeIf { it != 0 }?.let { context.resources.getColor(it, context.theme) }
    }
}
