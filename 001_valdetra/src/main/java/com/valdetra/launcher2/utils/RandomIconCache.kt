/*
 * Each string key gets a random index in 0 until count, and the outer LruCache remembers it for up
 * to 8192 keys, since its entries use the default size of one. Each index then maps to a bitmap
 * loaded from the skin drawable named prefix plus index. The inner cache holds those bitmaps up to
 * 16 MiB of bitmap bytes. getIcon chains the two lookups, so the same key keeps the same icon
 * until it is evicted.
 */
package com.valdetra.launcher2.utils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache

import com.valdetra.utils.BitmapUtils

import kotlin.random.Random

import qin.skin.SkinCore

/**
 * 随机加载图标
 *
 * @property prefix 资源名称前缀
 * @property count 随机数量
 * @property fixWidth -1f 限制最大宽度
 * @property fixHeight -1f 限制最大高度
 * @property mRadius 0f 限制圆弧大小
 */
class RandomIconCache(
	private val prefix: String,
	private val count: Int,
	private val defId: Int = 0,
	val fixWidth: Float = -1f,
	val fixHeight: Float = -1f,
	val mRadius: Float = 0f
) : LruCache<String, Int>(8192) {

	private var mSkinCore = SkinCore.skinCore()
	/**
	 * On a cache miss, create takes the next index, modulo count, when the random pick repeats the
	 * previous one; with count 5, last 4 and a pick of 4, it returns 0.
	 */
	var last = -1 // 记录上次随机数

	/**
	 * Sized in bytes through sizeOf, so the limit counts pixel memory, not entries.
	 */
	private val mRandomCache = object : LruCache<Int, Bitmap>(16 * 1024 * 1024) {
		// A null key loads index 0; recycleSource is true only when drawable2Bitmap made the
		// bitmap here, and false for a BitmapDrawable's own bitmap.
		override fun create(key: Int?): Bitmap? {
			val drawable = mSkinCore.skinDelegate
				.getDrawable("$prefix${key ?: 0}", "drawable", defId)
			return drawable?.run {
				val source = this
				BitmapUtils.run {
					val isBitmapDrawable = source is BitmapDrawable
					val recycleSource = !isBitmapDrawable
					var bitmap = if (isBitmapDrawable) {
						(source as BitmapDrawable).bitmap
					} else {
						drawable2Bitmap(source)
					}
					// Rounding runs only when all three limits are positive, so the defaults of
					// -1, -1 and 0 skip it.
					if (fixWidth > 0 && fixHeight > 0 && mRadius > 0) {
						bitmap = filletBitmap(
							bitmap!!, fixWidth,
							fixHeight, mRadius, recycleSource
						)
					}
					bitmap
				}
			}
		}

		override fun sizeOf(key: Int, value: Bitmap): Int {
			return value.byteCount
		}

		// Only evictions recycle; entries replaced or removed explicitly, which arrive with
		// evicted set to false, are left untouched.
		override fun entryRemoved(evicted: Boolean, key: Int, oldValue: Bitmap, newValue: Bitmap?) {
			if (evicted && !oldValue.isRecycled) oldValue.recycle()
		}
	}

	/**
	 * Random.nextInt requires count above zero; when count is 1, this always returns 0.
	 */
	override fun create(key: String): Int {
		var i = Random.nextInt(count)
		if (last == i) i = (++i) % count
		last = i
		return i
	}

	/**
	 * 获取图标
	 */
	fun getIcon(key: String): Bitmap {
		val index = get(key)
		return mRandomCache.get(index)
	}
}
