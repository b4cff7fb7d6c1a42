/*
 * Binds one FuncWidget to a list row: the title comes from LauncherApps by package name, the icon
 * from the skin lookup, the message line shows only when there is text, and a click passes the
 * row's context to the widget's launch callback. The holder registers itself as a skin listener as
 * soon as it is constructed.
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
import com.valdetra.launcher2.views.SkinHelper

class FuncViewHolderWidget(view: View, val context: Context) :
    RecyclerView.ViewHolder(view), SkinHelper.SkinListener {

    init {
        register(this)
    }

    val titleTv: TextView? = view.findViewById<TextView?>(R.id.func_name)
    val msgTv: TextView? = view.findViewById<TextView?>(R.id.func_msg)
    val iconIv: ImageView? = view.findViewById<ImageView?>(R.id.func_icon)

    fun bind(funcWidget: FuncWidget) {

        // Each view may be absent from the inflated layout, so every update is null-guarded and a
        // missing view is skipped.
        titleTv?.let {
            it.text = LauncherUtils.getAppTitle(
                context.getSystemService(
                    LauncherApps::class.java
                ), funcWidget.pkg
            )
        }

        iconIv?.let {
            it.setImageDrawable(getSkinDrawable(funcWidget.drawable))
        }

        // The message view is hidden on null or empty text so that a recycled holder does not keep
        // the previous row's message visible.
        if (funcWidget.msg != null && funcWidget.msg!!.isNotEmpty()) {
            msgTv?.let {
                it.text = funcWidget.msg
                it.visibility = View.VISIBLE
            }
        } else {
            msgTv?.visibility = View.GONE
        }

        // The listener is replaced on every bind, so a recycled row always launches the widget it
        // currently shows.
        itemView.setOnClickListener {
            funcWidget.mLaunchCallback.accept(context)
        }
    }

    override fun apply() {
    }
}
