/*
 * Binds one Func to a row: a title from the app label for its package, an icon through the current
 * skin, an optional message, and a click that runs the launch callback. The icon view's tag stores
 * the Func last registered with SkinCore. When a recycled row is rebound, the old skin attribute
 * is removed before the new one is added, so the view keeps a single registration.
 */
package com.valdetra.launcher2.style

import android.content.Context
import android.content.pm.LauncherApps
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.LauncherUtils
import qin.skin.SkinCore
import qin.skin.item.attr.base.SkinAttr

class FuncViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

    val titleTv: TextView? = view.findViewById(R.id.func_name)
    val msgTv: TextView? = view.findViewById(R.id.func_msg)
    val iconIv: ImageView? = view.findViewById(R.id.func_icon)

    val mSkinCore by lazy { SkinCore.skinCore() }

    fun bind(func: Func) {
        titleTv?.text = LauncherUtils.getAppTitle(context.getSystemService(LauncherApps::class.java), func.pkg)
        iconIv?.let {
            // Sets the icon at bind time from the skin delegate rather than leaving the previous
            // row's image.
            it.setImageDrawable(func.getResult(mSkinCore.skinDelegate))
            val tag = it.tag
            if (tag != null) {
                if (tag is SkinAttr) {
                    mSkinCore.removeSkinAttr(it, tag)
                }
            }
            // The tag is updated right after registering, so the next bind of this view can find
            // and remove this registration.
            mSkinCore.addSkinAttr(it, func)
            it.tag = func
        }
        val msg = func.msg;
        // A null or empty message hides the message view with GONE, so it takes no space in the
        // row.
        if (msg != null && msg.isNotEmpty()) {
            msgTv?.text = msg
            msgTv?.visibility = View.VISIBLE
        } else {
            msgTv?.visibility = View.GONE
        }
        // The listener is replaced on every bind, so a recycled row launches the Func bound most
        // recently.
        itemView.setOnClickListener {
            func.mLaunchCallback.accept(context);
        }
    }
}
