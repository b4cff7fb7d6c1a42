/*
 * Views look up skin drawables and colours through SkinCore's delegate, passing the resource entry
 * name and the app's own id. One shared instance, listener list and hook flag live in the
 * companion. The first listener that is a View inside MainActivity registers a hidden View with
 * SkinCore, carrying an attribute whose apply calls apply on every listener. SkinListener's
 * default methods route through the shared instance.
 */
package com.valdetra.launcher2.views

import android.graphics.drawable.Drawable
import android.view.View

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.MainActivity

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.SimpleSkinAttr

class SkinHelper {

	/**
	 * Lazy, so SkinCore.skinCore() is first called on the first lookup.
	 */
	private val mSkinCore by lazy { SkinCore.skinCore() }

	fun getDrawable(name: String): Drawable? =
		mSkinCore.skinDelegate.getDrawable(name, "drawable", LauncherApplication.me.getDrawableId(name))

	fun getDrawable(id: Int): Drawable? =
		mSkinCore.skinDelegate.getDrawable(getResourceName(id), "drawable", id)

	fun getColor(id: Int): Int? =
		mSkinCore.skinDelegate.getColor(getResourceName(id), "color", id)

	/**
	 * 获取资源Id名称, 不包含前缀
	 */
	fun getResourceName(id: Int): String {
		val resourceName = LauncherApplication.me.resources.getResourceName(id)
		// Keeps only the entry name: "com.valdetra.launcher2:drawable/icon" becomes "icon".
		return resourceName.substring(resourceName.lastIndexOf("/") + 1, resourceName.length)
	}

	/**
	 * Its getResult returns the delegate unchanged; its apply ignores both arguments and notifies
	 * every listener in the shared list.
	 */
	private val mSkinAttr = object : SimpleSkinAttr<SkinDelegate>(null, null, "drawable", 0) {
		override fun getResult(delegate: SkinDelegate) = delegate

		override fun apply(view: View, delegate: SkinDelegate) {
			for (listener in SkinHelper.listeners) {
				listener.apply()
			}
		}
	}

	fun addListener(skinListener: SkinListener) {
		// Duplicates are ignored. A listener that is not a View in MainActivity leaves the flag
		// false, so a later listener can still install the hook.
		if (!listeners.contains(skinListener)) listeners.add(skinListener)
		if (!isHookAdded) {
			if (skinListener is View) {
				val context = skinListener.context
				if (context is MainActivity) {
					val view = View(context)
					mSkinCore.addSkinAttr(view, mSkinAttr)
					isHookAdded = true
				}
			}
		}
	}


	companion object {
		private var instance = SkinHelper()
		private var isHookAdded = false
		internal val listeners = ArrayList<SkinListener>()
		/**
		 * Resetting isHookAdded lets the next addListener install the hook again.
		 */
		fun clearAll() {
			listeners.clear()
			isHookAdded = false
		}
	}


	interface SkinListener {
		fun apply()

		fun register(skinListener: SkinListener) = instance.addListener(skinListener)

		fun getSkinDrawable(id: Int): Drawable? = instance.getDrawable(id)

		/**
		 * A null colour becomes 0.
		 */
		fun getSkinColor(id: Int): Int = instance.getColor(id) ?: 0

		fun getSkinDrawable(name: String): Drawable? = instance.getDrawable(name)
	}
}
