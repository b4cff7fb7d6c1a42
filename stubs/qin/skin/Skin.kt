// Replaces qin.skin.Skin of the skin library: the resources of a skin APK file, looked up by name.
package qin.skin

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.Log
import java.io.File

class Skin(val pkg: String, val resources: Resources) {

    fun getId(name: String, type: String): Int? = resources.getIdentifier(name, type, pkg).takeIf { it != 0 }

    fun getDrawable(id: Int): Drawable = resources.getDrawable(id, null)

    companion object {
        /** Loads the resource-only APK at path; null when there is no such file or it holds no package. */
        @JvmStatic
        fun loadSkin(context: Context, path: String): Skin? = runCatching {
            if (!File(path).isFile) return null
            val pkg = context.packageManager.getPackageArchiveInfo(path, 0)?.packageName ?: return null
            val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
            AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, path)
            Skin(pkg, Resources(assets, context.resources.displayMetrics, context.resources.configuration))
        }.onFailure { Log.e("Skin", "loadSkin $path", it) }.getOrNull()
    }
}
