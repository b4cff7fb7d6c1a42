/*
 * Shows a small borderless dialog at a given screen point holding a two-column grid of common
 * apps, capped at four slots. getCommonApps loads the saved components, pads with a placeholder
 * "add" slot and writes the list back. Tapping the placeholder opens an app picker, and tapping an
 * app launches it and closes the dialog. A long press removes an app after confirmation. After
 * every edit, mCustomItems and mCommonApps are rebuilt from the adapter's node order and saved to
 * Settings, so the stored order follows the grid.
 */
package com.valdetra.launcher2.style

import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.launcher2.Settings
import com.valdetra.launcher2.apps.AppMetaData

import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

class HotSeatDialog() : DialogFragment(R.layout.auto_style_hotseat_dialog) {
    // x and y travel in the arguments, so a dialog the system recreates keeps its place.
    constructor(x: Int, y: Int) : this() { arguments = bundleOf("x" to x, "y" to y) }
    val x get() = requireArguments().getInt("x")
    val y get() = requireArguments().getInt("y")
    /**
     * Null until onViewCreated runs.
     */
    var mRecentAppsList: RecyclerView? = null
    var mAdapter: NodeAdapter
    /**
     * Filled by getCommonApps, which must run before anything reads it.
     */
    lateinit var mCustomItems: MutableList<AppMetaData>

    val mSettings by lazy {  Settings(requireContext()) }

    /**
     * A single placeholder instance with the display name "NULL" and a dummy component; clicks
     * recognise it by that name, and the long-press path looks up this same instance in the
     * adapter.
     */
    val emptyItem: AppMetaData by lazy {
        val emptyComp = ComponentName("-", "-")
        AppMetaData("NULL", emptyComp, resources.getDrawable(R.drawable.icon_style_empty))
    }

    /**
     * A mutable copy of the saved component list; edits go to this copy and are then assigned back
     * to mSettings.commonApps.
     */
    val mCommonApps by lazy { ArrayList<ComponentName>(mSettings.commonApps) }

    init {
        mAdapter = NodeAdapter(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecentAppsList = requireView().findViewById(R.id.recent_apps_list)
        mRecentAppsList?.layoutManager = JGridLayoutManager(requireContext(), 2)
        mRecentAppsList?.adapter = mAdapter

        // Must run before createNodesWithAdapter, because mCustomItems is lateinit and would throw
        // if read first.
        getCommonApps()
        Log.e("Home", "-------onViewCreated size: ${mCustomItems.size}")

        val items = Node.createNodesWithAdapter(mCustomItems, CustomItem::class.java, mAdapter, this)

        mAdapter.replace(items);

    }

    override fun onStart() {
        // The window only exists while the dialog is attached, so positioning is skipped without
        // one; it is set before super.onStart shows the window.
        val d = dialog
        if (d != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.setDimAmount(0f)

            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

            val params = d.window!!.attributes
            val width = resources.getDimension(R.dimen.auto_style_host_dock_recent_width)
            Log.e("Home", "-------width: $width   x: $x  y: $y")
            // With TOP|LEFT gravity, x and y are absolute offsets from the top-left corner.
            params.gravity = Gravity.TOP or Gravity.LEFT;
            params.x = x
            // Centres the dialog vertically on y: with width 200 and y 500, the top sits at 400.
            params.y = (y.toFloat() - width / 2).toInt()
            d.window!!.attributes = params
            // The height equals the dimension, and the width gets 10 extra pixels, so width 200
            // gives 210 by 200.
            d.window!!.setLayout(width.toInt() + 10, width.toInt());
        }
        super.onStart()
    }

    private fun getCommonApps() {
        val model: LauncherModel = LauncherApplication.me.mLauncherModel
        mCustomItems = model.getBestApps(requireContext(), mCommonApps)
        // Adds the "add" slot only when fewer than four apps came back, so a full grid has no
        // placeholder.
        if (mCustomItems.size < 4) {
            mCustomItems.add(emptyItem)
        }
        // Rewrites the saved list when the counts disagree: three saved apps, all returned, plus
        // the placeholder make four, which differs from three, so all four components, including
        // the placeholder's, are stored.
        if (mCustomItems.size != mCommonApps.size) {
            mCommonApps.clear()
            mCustomItems.map {
                mCommonApps.add(it.componentName)
            }
            mSettings.commonApps = mCommonApps
        }
    }

    inner class CustomItem : Node<AppMetaData>() {
        override fun getViewType(): Int = R.layout.recent_app_item

        override fun onBindViewHolder(holder: ViewHolder) {
            holder.setImageView(R.id.app_icon, null)
            data?.let {
                holder.setImageView(R.id.app_icon, it.mIcon)
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            data?.let {
                if (it.mDisplayName == "NULL") {
                    AppSelectionDialog({ app: AppMetaData ->
                        if (mCommonApps.contains(app.componentName)) {
                            // A pick already in the list is ignored, which keeps duplicates out of
                            // the grid.
                            return@AppSelectionDialog
                        }
                        // With four nodes, the tapped placeholder is replaced so the grid stays at
                        // four; otherwise the app is inserted at its position and the placeholder
                        // shifts one place later.
                        if (mAdapter.size() == 4) {
                            mAdapter.remove(position)
                        }
                        val item = createNode(this@HotSeatDialog, app, CustomItem::class.java, mAdapter.mData)
                        mAdapter.add(position, item)
                        // Rebuilds the list from the adapter's children in order, so the saved
                        // list matches what is shown, placeholder included when it remains.
                        mCustomItems.apply {
                            clear()
                            mAdapter.mData.children.forEach { node ->
                                if (node.data is AppMetaData) {
                                    this.add(node.data as AppMetaData)
                                }
                            }
                        }
                        mCommonApps.apply {
                            clear()
                            mCustomItems.map { item ->
                                add(item.componentName)
                            }
                            mSettings.commonApps = mCommonApps
                        }
                    }).show(requireActivity().supportFragmentManager, "Selection")
                } else {
                    // A launch callback is optional, but the dialog closes either way.
                    if (it.mLaunchCallback != null) {
                        it.mLaunchCallback!!.accept(holder.itemView.context!!);
                    }
                    this@HotSeatDialog.dismiss()
                }
            }
        }

        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            data?.let {
                // The placeholder cannot be removed, and the press is still consumed.
                if (it.mDisplayName == "NULL")  return true

                val nullNode = mAdapter.findNode(emptyItem)

                // Whether a placeholder exists is captured before the confirm dialog opens; -1
                // means none.
                val index = if (nullNode != null) mAdapter.mData.indexOf(nullNode) else -1

                ConfirmDialog { ok ->
                    if (ok) {
                        mAdapter.remove(position)
                        // A placeholder is appended only if the grid drops below four and none
                        // existed: removing one of four apps leaves three, so the "add" slot
                        // reappears at the end.
                        if (mAdapter.size() < 4 && index < 0) {
                            mAdapter.add(createNode(this@HotSeatDialog, emptyItem, CustomItem::class.java, mAdapter.mData))
                        }
                        mCustomItems.apply {
                            clear()
                            mAdapter.mData.children.forEach { node ->
                                if (node.data is AppMetaData) {
                                    this.add(node.data as AppMetaData)
                                }
                            }
                        }
                        mCommonApps.apply {
                            clear()
                            mCustomItems.map { app ->
                                add(app.componentName)
                            }
                            mSettings.commonApps = mCommonApps
                        }
                    }
                }.show(requireActivity().supportFragmentManager, "Confirm")
            }

            // Returning true consumes the long press, so no click follows it.
            return true
        }
    }
}
