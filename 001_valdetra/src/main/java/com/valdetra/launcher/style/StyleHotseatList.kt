/*
 * Shows five hotseat slots as a vertical list, backed by a stored list of component names in
 * Settings. When no slots are stored, it seeds three default apps and pads with placeholders up to
 * mRecentAppsSize, and every view creation forces slots 3 and 4 to the all-apps and theme entries.
 * getCommonApps turns the slot list into display items in mCustomeItems, kept index-aligned with
 * mCommonApps, which onResume and replaceItem wrap as CustomerItem nodes for the adapter. Tapping
 * a placeholder opens an app picker that fills that slot, long-pressing an app slot offers to
 * clear it, and a finished skin load redraws every row.
 */
package com.valdetra.launcher.style

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.Settings
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.style.AppSelectionDialog
import com.valdetra.launcher2.style.ConfirmDialog
import com.valdetra.launcher.utils.getSkinDrawable

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.lisenter.OnSkinAttrLoadedCompletedListener

import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder

class StyleHotseatList : BaseFragment(R.layout.auto_style_host_applist),
    OnSkinAttrLoadedCompletedListener {

    private val mSkinCore by lazy { SkinCore.getInstance() }

    private val mSettings by lazy { Settings(requireContext()) }
    /**
     * A mutable copy of the stored slots, edited by index and written back whole to Settings.
     */
    private val mCommonApps by lazy { ArrayList(mSettings.commonApps) }
    private val mCustomeItems: MutableList<AppMetaData> = ArrayList()

    private var mAdapter = NodeAdapter(true)
    private var mRecentAppsList: RecyclerView? = null
    /**
     * Target slot count used when seeding: 3 defaults plus 5 - 3 = 2 placeholders gives 5 slots.
     */
    var mRecentAppsSize = 5

    /**
     * Placeholder slot; its package "NULL" is the marker that getCommonApps and the click handlers
     * match on.
     */
    val emptyItem: AppMetaData by lazy {
        AppMetaData("Add", ComponentName("NULL", "NULL"), resources.getDrawable(R.drawable.icon_style_empty))

    }

    /**
     * Its package "AllApps" marks the slot that opens StyleAppsActivity.
     */
    val allappsItem: AppMetaData by lazy {
        AppMetaData("allapps", ComponentName("AllApps", "AllApps"), resources.getDrawable(R.drawable.com_valdetra_allapps))

    }

    /**
     * Its package "SelectTheme" marks the slot that opens the layout and theme dialog.
     */
    val themeItem: AppMetaData by lazy {
        AppMetaData("theme", ComponentName("SelectTheme", "SelectTheme"), resources.getDrawable(R.drawable.com_valdetra_theme))

    }

    /**
     * Used only when Settings holds no slots at all.
     */
    private val defaultList: ArrayList<ComponentName> = arrayListOf(
        ComponentName("com.valdetra.filemanager", "com.valdetra.filemanager.FileManagerActivity"),
        ComponentName("com.android.settings", "com.android.settings.Settings"),
        ComponentName("com.valdetra.bt", "com.valdetra.bt.BtAct")
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecentAppsList = requireView().findViewById(R.id.recent_apps_list)
        mRecentAppsList?.layoutManager = LinearLayoutManager(requireContext())
        mRecentAppsList?.adapter = mAdapter

        if (mCommonApps.size == 0) {
            defaultList.forEach { mCommonApps.add(it) }
            for (i in 0 until (mRecentAppsSize - mCommonApps.size)) {
                mCommonApps.add(emptyItem.componentName)
            }
        }

        // Overwrites whatever was stored at indices 3 and 4, so an app saved there is dropped;
        // getCommonApps then saves the result.
        mCommonApps[3] = allappsItem.componentName
        mCommonApps[4] = themeItem.componentName

        getCommonApps()
        // Paired with the removal in onDestroyView, so the listener lives only as long as the
        // view.
        mSkinCore.addOnSkinAttrLoadedCompletedListener(
            requireContext(),
            this@StyleHotseatList
        )
    }

    override fun onDestroyView() {
        mSkinCore.removeOnSkinAttrLoadedCompletedListener(
            requireContext(),
            this@StyleHotseatList
        )
        super.onDestroyView()
    }

    /**
     * mCustomeItems was filled by getCommonApps in onViewCreated, which runs before onResume, so
     * the list is ready here.
     */
    override fun onResume() {
        super.onResume()
        mAdapter.replace(
            Node.createNodesWithAdapter<AppMetaData, CustomerItem>(
                mCustomeItems,
                CustomerItem::class.java, mAdapter,
                this
            )
        )
    }

    /**
     * Maps each slot to one display item: the special slots by package name, an app slot by its
     * component. Then it saves the list, which persists the forced slots 3 and 4.
     */
    private fun getCommonApps() {
        // Fetched once for all slots; each app slot then searches it by exact component.
        val bestApps = LauncherApplication.me.mLauncherModel.getBestApps(
            requireContext(),
            mCommonApps
        )
        // Built afresh, so a recreated view does not list the slots twice.
        mCustomeItems.clear()
        mCommonApps.forEach {
            when (it.packageName) {
                emptyItem.componentName.packageName -> {
                    mCustomeItems.add(emptyItem)
                }

                allappsItem.componentName.packageName -> {
                    mCustomeItems.add(allappsItem)
                }

                themeItem.componentName.packageName -> {
                    mCustomeItems.add(themeItem)
                }

                else -> {
                    // One item per slot keeps the two lists index-aligned; an app that is no
                    // longer installed shows as an empty slot.
                    mCustomeItems.add(bestApps.firstOrNull { target -> target.componentName == it } ?: emptyItem)
                }
            }
        }
        mSettings.commonApps = mCommonApps
    }

    // Puts the item into the given slot, saves the slots and refreshes the list
    private fun replaceItem(pos: Int, item: AppMetaData) {
        // pos is the adapter position of the tapped row, which matches the slot index because both
        // lists are index-aligned.
        mCommonApps[pos] = item.componentName
        mCustomeItems[pos] = item
        mSettings.commonApps = mCommonApps
        // Rebuilds every node instead of updating one row.
        mAdapter.replace(
            Node.createNodesWithAdapter<AppMetaData, CustomerItem>(
                mCustomeItems,
                CustomerItem::class.java, mAdapter,
                this
            )
        )
    }

    /**
     * Rebinding all rows lets getSkinDrawable return the placeholder icon from the newly loaded
     * skin.
     */
    override fun onCompleted(delegate: SkinDelegate) {
        mAdapter.notifyDataSetChanged()
    }

    inner class CustomerItem : Node<AppMetaData>() {

        override fun getViewType(): Int {
            return R.layout.recent_app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Resets icon and title first because a recycled holder may still show another slot;
            // placeholder rows keep the "add" title.
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_title, resources.getString(R.string.add_title))
            // Each row takes a fifth of the list's height, so five slots fill it; for example, a
            // 500 px list gives 100 px rows.
            holder.itemView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mRecentAppsList?.measuredHeight!! / 5
            )

            val data = data
            if (data != null && holder.itemView.findViewById<View>(R.id.app_icon) as? ImageView != null) {
                // Placeholders take their icon from the current skin by name rather than from
                // emptyItem's own drawable.
                if (data.componentName.packageName == "NULL") {
                    holder.setImageView(
                        R.id.app_icon,
                        getSkinDrawable("icon_style_empty")
                    )
                } else {
                    holder.setImageView(R.id.app_icon, data.mIcon)
                    holder.setTextView(R.id.app_title, data.mDisplayName)
                }
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, pos: Int) {
            val data = data ?: return
            if (data.componentName.packageName == "NULL") {
                // The app picked in the dialog is written into this same slot.
                val dialog = AppSelectionDialog({ app -> replaceItem(pos, app) })
                dialog.show(requireActivity().supportFragmentManager, "Selection")
            } else if (data.componentName.packageName == "AllApps") {
                startActivity(Intent(activity, StyleAppsActivity::class.java))
            } else if (data.componentName.packageName == "SelectTheme") {
                StyleLayoutSelectionDialog().show(parentFragmentManager, "ThemeSet")
            } else {
                // App slots start through their own launch callback; without one, the tap does
                // nothing.
                val callback = data.mLaunchCallback ?: return
                callback.accept(holder.itemView.context)
            }

        }

        /**
         * The long press is always consumed; only real app slots can be cleared, and clearing
         * writes the placeholder back.
         */
        override fun onLongClick(holder: RecyclerView.ViewHolder, pos: Int): Boolean {
            val data = data ?: return true
            if (data.componentName.packageName != "NULL" &&
                data.componentName.packageName != "AllApps" &&
                data.componentName.packageName != "SelectTheme"
            ) {
                val dialog = ConfirmDialog { _ -> replaceItem(pos, emptyItem) }
                dialog.show(requireActivity().supportFragmentManager, "Confirm")
            }
            return true
        }
    }
}
