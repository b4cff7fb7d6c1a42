package com.valdetra.launcher.style

import android.content.Context
import android.content.pm.LauncherApps
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.LauncherUtils
import com.valdetra.launcher2.views.SkinHelper

class FuncViewHolderWidget(view: View, val context: Context) : RecyclerView.ViewHolder(view), SkinHelper.SkinListener {
    init {
        // Registers this holder as a skin listener on creation. Its apply() is empty, so a skin
        // change redraws nothing until the adapter rebinds the row.
        register(this)
    }

    val titleTv: TextView? = view.findViewById(R.id.func_name)
    val msgTv: TextView? = view.findViewById(R.id.func_msg)
    val iconIv: ImageView? = view.findViewById(R.id.func_icon)


    fun bind(funcWidget: FuncWidget) {
        titleTv?.let {
            // The title is looked up from the package through LauncherApps on each bind. It is not
            // stored on the item.
            it.text = LauncherUtils.getAppTitle(context.getSystemService(LauncherApps::class.java), funcWidget.pkg)
        }
        iconIv?.let {
            it.setImageDrawable(getSkinDrawable(funcWidget.drawable))
        }
        // Both branches set visibility because holders are recycled. A row without a message must
        // hide text left from an earlier bind, and GONE frees its space.
        if (!funcWidget.msg.isNullOrEmpty()) {
            msgTv?.let {
                it.text = funcWidget.msg
                it.visibility = View.VISIBLE
            }
        } else msgTv?.let {
            it.visibility = View.GONE
        }

        // The listener is replaced on each bind, so a recycled holder runs the callback of the
        // item it now shows and passes the holder's context.
        itemView.setOnClickListener {
            funcWidget.mLaunchCallback.accept(context)
        }
    }

    override fun apply() {
    }
}
