/*
 * A fragment that shows a grid of up to seven user-chosen apps, stored in Settings.commonApps as
 * component names. getCommonApps resolves the stored names into AppMetaData through the launcher
 * model, appends an "Add" placeholder when a slot is free, and writes the names back when the
 * counts differ. onResume and onChanged rebuild the adapter nodes from mCustomeItems. Each
 * CustomerItem launches its app on tap, opens a picker from the placeholder, or removes its app
 * after a confirmed long-press; every edit copies the adapter children back into mCustomeItems and
 * mCommonApps before saving.
 */
package com.valdetra.launcher2.style

import android.content.ComponentName
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.launcher2.Settings
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.apps.RecentApps
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

class StyleRecent: BaseFragment(R.layout.auto_style_host_recent), LauncherModel.OnAppsChangedListener {
    var mRecentAppsList: RecyclerView? = null
    /**
     * Serves as both the grid's column count and the maximum number of slots, the placeholder
     * included.
     */
    var mRecentAppsSize = 7
    val mSkinCore: SkinCore by lazy { LauncherApplication.me.mSkinCore }
    var mAdapter = NodeAdapter(true)

    val mSettings by lazy {
        Settings(requireContext())
    }
    // Placeholder slot that opens the app picker when tapped
    val emptyItem by lazy {
        // CustomerItem recognises the placeholder only by the display name "Add". When
        // getCommonApps rewrites the saved list, this item's component name is saved along with
        // the rest.
        AppMetaData("Add", ComponentName("-", "-"), resources.getDrawable(R.drawable.icon_style_empty))
    }
    /**
     * A mutable copy, read from Settings once per fragment, that every edit below clears and
     * refills.
     */
    val mCommonApps by lazy {
        ArrayList<ComponentName>(mSettings.commonApps)
    }
    /**
     * Set by getCommonApps, which onViewCreated calls; onResume reads it, so that call must come
     * first.
     */
    lateinit var mCustomeItems: MutableList<AppMetaData>
    var mType = RECENT_TYPE // 0 recent 1 hotseat
    companion object {
        const val RECENT_TYPE = 0
        const val HOT_SEAT_TYPE = 1
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hotseat mode is forced here and the switch is hidden, which keeps the picker's add
        // branch in onClick reachable.
        mType = HOT_SEAT_TYPE
        val typeSwitch = view.findViewById<TextView>(R.id.type_switch).apply {
            visibility = View.GONE
        }

        mRecentAppsList = (requireView().findViewById<RecyclerView>(R.id.recent_apps_list))?.apply {
            layoutManager = JGridLayoutManager(requireContext(), mRecentAppsSize)
            adapter = mAdapter
        }

        parentFragment?.let {
            // When the parent's fragment manager delivers RecentApps.UPDATE_ACTION, the launcher
            // model is asked to post a recent-apps update.
            setFragmentManagerObserver(it.parentFragmentManager, RecentApps.UPDATE_ACTION) {
                LauncherApplication.me.mLauncherModel.postUpdateRecent()
            }
        }
        getCommonApps()
        typeSwitch.setOnClickListener { btn ->
            LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForRecentApps(this)
            mType = HOT_SEAT_TYPE
            mAdapter.replace(Node.createNodesWithAdapter(mCustomeItems, CustomerItem::class.java, mAdapter, this))
            if (btn is TextView) {
                btn.setText(R.string.recent_apps_title)
                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_style_hotseat, 0, 0, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed in onDestroy.
        LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForRecentApps(this)
        mAdapter.replace(Node.createNodesWithAdapter(mCustomeItems, CustomerItem::class.java, mAdapter, this))
    }

    override fun onDestroy() {
        LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForRecentApps(this)
        super.onDestroy()
    }

    override fun onChanged(apps: List<AppMetaData>) {
        getCommonApps()
        mAdapter.notifyDataSetChanged()
        // The apps argument is not used; the grid is rebuilt from the stored names alone.
        mAdapter.replace(Node.createNodesWithAdapter(mCustomeItems, CustomerItem::class.java, mAdapter, this))
    }

    val mAllAppListener = object : LauncherModel.OnAppsChangedListener {
        override fun onChanged(apps: List<AppMetaData>) {
            mAdapter.notifyDataSetChanged()
        }
    }
    private fun getCommonApps() {
        // Example: three stored names resolve to three items, so the placeholder makes four; 4
        // differs from 3, so the four names are saved. With seven items, no placeholder is added.
        mCustomeItems = LauncherApplication.me.mLauncherModel.getBestApps(requireContext(), mCommonApps)
        if (mCustomeItems.size < mRecentAppsSize) mCustomeItems.add(emptyItem)
        if (mCustomeItems.size != mCommonApps.size) {
            mCommonApps.clear()
            mCustomeItems.forEach {
                mCommonApps.add(it.componentName)
            }
            mSettings.commonApps = mCommonApps
        }
    }
    inner class CustomerItem: Node<AppMetaData>() {
        override fun getViewType(): Int {
            return R.layout.recent_app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Clears the icon first so a recycled view does not keep a previous icon when data is
            // null.
            holder.setImageView(R.id.app_icon, null)
            data?.run {
                val imageView =  holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView
                imageView?.also {
                    // Detaches the skin binding before rebinding, so a view that once showed the
                    // placeholder is not re-skinned after it holds an app.
                    mSkinCore.removeSkinAttr(it, skinAttr)
                    if (mDisplayName == "Add") {
                        // The placeholder icon is resolved through the skin delegate and
                        // registered again so later skin changes update it.
                        it.setImageDrawable(skinAttr.getResult(mSkinCore.skinDelegate))
                        mSkinCore.addSkinAttr(it, skinAttr)
                    } else it.setImageDrawable(mIcon)
                }
                holder.setTextView(R.id.app_name, mDisplayName)
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            data?.run {
                if (mDisplayName != "Add") mLaunchCallback?.accept(holder.itemView.context)
                else {
                    AppSelectionDialog({ item ->
                        if (mCommonApps.contains(item.componentName)) return@AppSelectionDialog

                        if (mType == HOT_SEAT_TYPE) {
                            // When all seven nodes are used (six apps plus the placeholder), the
                            // placeholder is replaced and the grid ends full. Otherwise the app
                            // goes in at the placeholder's index and pushes it one slot right.
                            // Example: apps at 0–2 with Add at 3 become apps at 0–3 with Add at 4.
                            if (mAdapter.size() == mRecentAppsSize) mAdapter.remove(position)
                            mAdapter.run {
                                add(position, createNode(this@StyleRecent, item, CustomerItem::class.java, mAdapter.mData))
                            }
                            // The lists are rebuilt from the adapter so the saved order matches
                            // the grid.
                            mCustomeItems.clear()
                            mAdapter.mData.children.forEach {
                                if (it.data is AppMetaData) {
                                    mCustomeItems.add(it.data as AppMetaData)
                                }
                            }
                            mCommonApps.clear()
                            mCustomeItems.forEach {
                                mCommonApps.add(it.componentName)
                            }
                            mSettings.commonApps = mCommonApps
                        }
                    }).show(requireActivity().supportFragmentManager, "Selection")
                }
            }
        }

        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            data?.run {
                if (mDisplayName != "Add") {
                    val emptyNode = mAdapter.findNode(emptyItem)
                    // Computed before the dialog opens. After a removal, the placeholder is
                    // appended only if it was absent and fewer than seven nodes remain. Example:
                    // seven apps minus one leaves six, so Add returns as the seventh.
                    var emptyIndex = if (emptyNode != null) mAdapter.mData.indexOf(emptyNode) else -1
                    ConfirmDialog { confirm ->
                        if (confirm) {
                            mAdapter.remove(position)
                            if (mAdapter.size() < mRecentAppsSize && emptyIndex < 0) mAdapter.run {
                                add(createNode(this@StyleRecent, emptyItem, CustomerItem::class.java, mAdapter.mData))
                            }
                            mCustomeItems.clear()
                            mAdapter.mData.children.forEach {
                                if (it.data is AppMetaData) {
                                    mCustomeItems.add(it.data as AppMetaData)
                                }
                            }
                            mCommonApps.clear()
                            mCustomeItems.forEach {
                                mCommonApps.add(it.componentName)
                            }
                            mSettings.commonApps = mCommonApps
                        }
                    }.show(requireActivity().supportFragmentManager, "Confirm")
                }
            }
            // The long-press is always consumed, even on the placeholder.
            return true
        }

    }
    /**
     * Binds the empty-slot drawable to the skin system; on a skin change, the resolved drawable is
     * set on ImageViews only.
     */
    val skinAttr = object : DrawableSkinAttr("icon_style_empty", R.drawable.icon_style_empty) {
        override fun apply(view: View, result: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(result)
            }
        }
    }

}
