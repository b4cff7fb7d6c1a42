// Replaces the outside library class syu.recyclerview.ViewHolder: a row holder with setters by view id.
package syu.recyclerview

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <T : View> findViewById(id: Int): T? = itemView.findViewById(id)

    fun setImageView(id: Int, drawable: Drawable?) { findViewById<ImageView>(id)?.setImageDrawable(drawable) }
    fun setImageView(id: Int, @DrawableRes resId: Int) { findViewById<ImageView>(id)?.setImageResource(resId) }
    fun setImageViewWithBimap(id: Int, bitmap: Bitmap?) { findViewById<ImageView>(id)?.setImageBitmap(bitmap) }

    fun setTextView(id: Int, text: CharSequence?) { findViewById<TextView>(id)?.text = text }
    fun setTextView(id: Int, @StringRes resId: Int) { findViewById<TextView>(id)?.setText(resId) }
    fun setTextView(id: Int, ellipsize: TextUtils.TruncateAt) { findViewById<TextView>(id)?.ellipsize = ellipsize }

    fun setVisibility(id: Int, visibility: Int) { findViewById<View>(id)?.visibility = visibility }
    fun setSelected(id: Int, selected: Boolean) { findViewById<View>(id)?.isSelected = selected }
    fun setBackground(id: Int, @DrawableRes resId: Int) { findViewById<View>(id)?.setBackgroundResource(resId) }
}
