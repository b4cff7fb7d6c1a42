/*
 * Shows a card that hosts picture-in-picture apps and an overlay list of up to four chosen apps,
 * with a placeholder entry for adding more. The chosen components are loaded from settings when
 * the view is created, with a system property as fallback, and are turned into app items. Showing
 * or hiding the overlay follows `StyleModel.pipOverlayShowing`. `PipItem` nodes draw each entry
 * and handle taps and long presses. Each add or remove edits `mPipItems`, diffs the adapter
 * against the new nodes and writes the deduplicated component list back to settings.
 */
package com.valdetra.launcher2.style

import android.content.ComponentName
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherConstant
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.MainActivity
import com.valdetra.launcher2.R
import com.valdetra.launcher2.Settings
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils

import qin.car.api33.appcard.AppCardApi33
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr

import syu.base.PipWindow
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.NodeDiffAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JLinearLayoutManager

/**
 * The overlay list and the stored component list are kept in step here: `mPipItems` is what the
 * adapter shows, and `mPipApps` is the deduplicated component list saved under
 * `KEY_EMBEDDED_APPS_NAME`.
 */
class StylePip:AppCardApi33() {
    private var pipAppsRecyclerView: RecyclerView? = null
    val pipAppsAdapter: NodeAdapter by lazy {
        NodeAdapter(true).apply {
            setMTag(this@StylePip)
        }
    }
    val mSettings: Settings by lazy {
        Settings(requireContext())
    }
    /**
     * The display name "NULL" marks this item as the "add" placeholder; binding, tap and
     * long-press handling all compare against that name instead of the object.
     */
    val emptyItem by lazy {
        AppMetaData("NULL",
            ComponentName("-","-"),
            resources.getDrawable(R.drawable.icon_style_empty)
        )
    }
    /**
     * Built on first access from the saved components. Only when nothing is saved does it read the
     * embedded package property, and it stays empty if that property is blank or the package has
     * no launch intent.
     */
    val mPipApps by lazy {
        ArrayList(mSettings.getComponentNames(Settings.KEY_EMBEDDED_APPS_NAME)).also { list ->
            if(list.isEmpty()){
                val value = Utils.getPropForString("persist.launcher.embedded_pkg", "")
                if (value.isNotEmpty()) {
                    // Fall back to the launch component of the package named by the property
                    LauncherApplication.me.packageManager.getLaunchIntentForPackage(value)?.component?.let { component ->
                        list.add(component)
                    }
                }
            }
        }
    }
    /**
     * Assigned by `getEmbeddedApps` in `onViewCreated`, so it must not be read before the view
     * exists; `expandAvailableApps` depends on that order.
     */
    lateinit var mPipItems:MutableList<AppMetaData>
    val mSkinCore by lazy {
        SkinCore.skinCore()
    }
    /**
     * Puts the skinned placeholder drawable on the view, ignoring views that are not ImageViews;
     * it is registered only on the placeholder's icon.
     */
    val skinAttr = object : DrawableSkinAttr("icon_style_empty", R.drawable.icon_style_empty) {
        override fun apply(view: View, result: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(result)
            }
        }
    }
    /**
     * When this property is true, a tap anywhere on the card launches `defLaunchApp()` and
     * `needTouchEvent` reports false.
     */
    private val isNoTouch by lazy {
        Utils.getPropForBoolean("persist.launcher.embedded_notouch",false)
    }
    private val launcherModel: LauncherModel by lazy {
        LauncherApplication.me.mLauncherModel
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the observer is registered, so `mPipItems` is set before the overlay can be
        // expanded.
        getEmbeddedApps()
        StyleModel.pipOverlayShowing.observe(viewLifecycleOwner){
            if (it) {
                expandAvailableApps()
            } else {
                closeAvailableApps()
            }
        }
        if(isNoTouch){
            view.setOnClickListener {
                ActivityUtils.startActivitySafely(requireContext(), defLaunchApp())
            }
        }
    }

    override fun overlayWindow(): Int {
        return R.layout.auto_style_host_pip_overlay
    }
    /**
     * Only the first call finds `pipAppsRecyclerView` null and sets up the list, so the nodes are
     * filled once; later changes reach the adapter through the diffs in `onLongClick`.
     */
    override fun expandAvailableApps() {
        super.expandAvailableApps()
        if(pipAppsRecyclerView == null) {
            // Initialize the RecyclerView and its adapter for displaying available apps
            pipAppsRecyclerView = requireView().findViewById(R.id.pip_apps_list)
            pipAppsRecyclerView?.layoutManager = JLinearLayoutManager(requireContext())
            pipAppsRecyclerView?.adapter = pipAppsAdapter
            // Removes the skin attribute when a row is detached, so a recycled placeholder icon is
            // not re-skinned later.
            pipAppsAdapter.setOnDetachedListener(object : NodeAdapter.OnItemOnDetachedListener {
                override fun onItemDetached(holder: RecyclerView.ViewHolder) {
                    (holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView)?.let {
                        mSkinCore.removeSkinAttr(it, skinAttr)
                    }
                }
            })
            pipAppsRecyclerView?.let { rv ->
                val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
                val drawable = ColorDrawable(resources.getColor(R.color.space_white, null))
                dividerItemDecoration.setDrawable(drawable)
                rv.addItemDecoration(dividerItemDecoration)
            }
            // Populate the adapter with the apps
            pipAppsAdapter.replace(Node.createNodesWithAdapter(mPipItems,PipItem::class.java,pipAppsAdapter,this))
            // Touching the overlay window closes the app list without consuming the event
            requireView().findViewById<View>(com.android.wm.shell.R.id.overlay_window).setOnTouchListener { _, _ ->
                StyleModel.pipOverlayShowing.postValue(false)
                // Returning false leaves the touch for the views underneath, while the overlay
                // still closes.
                false
            }
        }
    }
    /**
     * Keeps only the components that `checkLastApps` returns as items and adds the placeholder
     * while there is room. If the item count differs from the stored list, the list is rebuilt
     * from the items and saved again.
     */
    private fun getEmbeddedApps(){
        mPipItems = launcherModel.checkLastApps(mPipApps,LauncherConstant.pipfilter)
        if (mPipItems.size < 4) {
            mPipItems.add(emptyItem)
        }
        if (mPipItems.size != mPipApps.size) {
            mPipApps.clear()
            mPipItems.map {
                if (!mPipApps.contains(it.componentName)) mPipApps.add(it.componentName)
            }
            mSettings.setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME,mPipApps)
        }
    }

    /**
     * Tells `MainActivity`, when that is the host, whether the home screen currently has focus.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        requireActivity().let {
            if(it is MainActivity){
                it.alreadyOnHome = hasFocus
            }
        }
    }

    override fun needTouchEvent(): Boolean {
        return if(isNoTouch){
            false
        }else{
            super.needTouchEvent()
        }
    }

    // PipItem class for binding data to the ViewHolder
    inner class PipItem : Node<AppMetaData>() {

        override fun getViewType(): Int {
            return R.layout.pip_item_layout
        }

        /**
         * Holders are reused, so the icon and title are cleared first and any old skin attribute
         * is removed before the new data is bound.
         */
        override fun onBindViewHolder(holder: ViewHolder) {
            // Bind the app icon and title; the empty item shows the skinned placeholder
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_title, "")
            data?.let { appMetaData ->
                (holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView)?.let {
                    mSkinCore.removeSkinAttr(it, skinAttr)
                    if (appMetaData.mDisplayName == "NULL") {
                        holder.setTextView(R.id.app_title, R.string.add_title)
                        it.setImageDrawable(skinAttr.getResult(mSkinCore.skinDelegate))
                        mSkinCore.addSkinAttr(it, skinAttr)
                    } else {
                        holder.setImageView(R.id.app_icon, appMetaData.mIcon)
                        holder.setTextView(R.id.app_title, appMetaData.mDisplayName)
                    }
                }
            }
        }

        /**
         * Acts only on real apps and only when the tag is a `PipWindow`. It hands the window to
         * the app's launch callback, publishes the app as the current pip app, then closes the
         * list.
         */
        override fun onClick(holder: RecyclerView.ViewHolder, position: Int, tag: Any) {
            // Launch the clicked app in the pip window and close the app list
            data?.let { appMetaData ->
                if (appMetaData.mDisplayName != "NULL") {
                    val pipWindow = tag as? PipWindow
                    pipWindow?.let {
                        appMetaData.mPipLaunchCallback?.accept(it)
                        LauncherApplication.me.pipApp.postValue(appMetaData)
                        StyleModel.pipOverlayShowing.postValue(false)
                    }
                }
            }
        }

        /**
         * Long-pressing the placeholder opens app selection. Long-pressing any other entry asks to
         * remove it, unless it is the default launch app. The event is reported as consumed on
         * every path.
         */
        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            // Long click on the empty item adds an app, on any other item offers to remove it
            data?.let { appMetaData ->
                if (appMetaData.mDisplayName == "NULL") {
                    AppSelectionDialog({ appMetaData ->
                        if (!mPipApps.contains(appMetaData.componentName)) {
                            Log.e("Home", "meta.componentName.packageName: ${appMetaData.componentName.packageName}  position: $position")
                            // The placeholder is the last item. With four items it is replaced, so
                            // [A,B,C,empty] becomes [A,B,C,D] and the add entry is gone. With
                            // fewer, the new app goes in before it, so [A,B,empty] becomes
                            // [A,B,C,empty].
                            if (mPipItems.size == 4) {
                                mPipItems[mPipItems.size - 1] = appMetaData
                            } else {
                                mPipItems.add(mPipItems.size - 1, appMetaData)
                            }
                            val pipItems = createNodesWithAdapter(mPipItems, PipItem::class.java, pipAppsAdapter, this@StylePip)
                            // The diff must be computed against the adapter's current children
                            // before `replaceWithoutNotify` swaps in the new nodes. Otherwise the
                            // diff would compare the new list with itself and send no updates.
                            DiffUtil.calculateDiff(NodeDiffAdapter(pipAppsAdapter.mData.children, pipItems), true).dispatchUpdatesTo(pipAppsAdapter)
                            pipAppsAdapter.replaceWithoutNotify(pipItems)
                            mPipApps.clear()   //清除之前所有值
                            mPipItems.map {
                                if (!mPipApps.contains(it.componentName)) mPipApps.add(it.componentName)
                            }

                            mSettings.setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME,mPipApps)
                        }
                    },true).show(requireActivity().supportFragmentManager,"Selection")
                } else {
                    if (appMetaData.mDisplayName == "NULL") return true
                    val defLaunchApp = defLaunchApp()
                    val defCalzz = defCalzz()
                    // An empty class name means the default app is matched by package alone;
                    // otherwise the full component must match. A match blocks removal.
                    if (if (defCalzz.isEmpty()) {
                            appMetaData.componentName.packageName == defLaunchApp
                        } else {
                            appMetaData.componentName == ComponentName(defLaunchApp, defCalzz)
                        })
                        return true
                    val emptyNode=pipAppsAdapter.findNode(emptyItem)
                    // This is read before the dialog opens. If no placeholder was shown, removing
                    // an app adds one at the end, so [A,B,C,D] without B becomes [A,C,D,empty].
                    val emptyIndex= if (emptyNode!=null) pipAppsAdapter.mData.indexOf(emptyNode) else -1
                    ConfirmDialog(confirmCallback = { ok ->
                        if (ok) {
                            mPipItems.remove(appMetaData)
                            if (mPipItems.size < 4&&emptyIndex<0) {
                                mPipItems.add(emptyItem)    //添加空按钮
                            }
                            val pipItems = createNodesWithAdapter(mPipItems, PipItem::class.java, pipAppsAdapter, this@StylePip)
                            DiffUtil.calculateDiff(NodeDiffAdapter(pipAppsAdapter.mData.children, pipItems), true).dispatchUpdatesTo(pipAppsAdapter)
                            pipAppsAdapter.replaceWithoutNotify(pipItems)
                            mPipApps.clear()   //清除之前所有值
                            mPipItems.map {
                                if (!mPipApps.contains(it.componentName)) mPipApps.add(it.componentName)
                            }
                            mSettings.setComponentNames(Settings.KEY_EMBEDDED_APPS_NAME,mPipApps)
                        }
                    }).show(requireActivity().supportFragmentManager, "Confirm")
                }
            }
            return true // Return true to indicate the event has been consumed
        }
    }
}
