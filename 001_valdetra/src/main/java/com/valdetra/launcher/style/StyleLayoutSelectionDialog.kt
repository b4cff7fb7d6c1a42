/*
 * Shows a dialog with two single-choice lists: four view styles in a two-column grid and three
 * theme styles in a vertical list. Each option is a radio button whose background is a drawable
 * looked up by name. The checked option comes from the viewStyle and themeStyle values of an
 * AppViewModel obtained through the application's viewModelProvider. A tap posts the chosen index
 * back to that value and closes the dialog. onStart turns the window into a transparent, undimmed
 * panel near the top of the screen.
 */
package com.valdetra.launcher.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.AppViewModel
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R

import syu.recyclerview.SimpleItemDecoration

class StyleLayoutSelectionDialog : DialogFragment(R.layout.style_select_dialog) {

    private var mViewStyleList: RecyclerView? = null
    private var mThemeStyleList: RecyclerView? = null
    private val appModel : AppViewModel by lazy { LauncherApplication.me.viewModelProvider[AppViewModel::class.java] }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mViewStyleList = view.findViewById(R.id.view_layout_select_list)
        mViewStyleList?.layoutManager = GridLayoutManager(context,2)
        val viewStyleSpace = resources.getDimensionPixelSize(R.dimen.y80)
        mViewStyleList?.addItemDecoration(
            SimpleItemDecoration(
                null,null,null,null,viewStyleSpace
            )
        )

        // An option's list index is the value stored in viewStyle, so the order of these names
        // must match the meaning of each style number.
        mViewStyleList?.adapter = ViewStyleAdapter(
            listOf("view_style_select0", "view_style_select1", "view_style_select2", "view_style_select3"),
            appModel.viewStyle.value!!,
             listener = { pos ->
                 appModel.viewStyle.postValue(pos)
            }
        )

        mThemeStyleList = view.findViewById(R.id.view_theme_select_list)
        mThemeStyleList?.layoutManager = LinearLayoutManager(context)
        val themeStyleSpace = resources.getDimensionPixelSize(R.dimen.x30)
        mThemeStyleList?.addItemDecoration(
            SimpleItemDecoration(
                null,null,null,null,themeStyleSpace
            )
        )
        // As above, the index of each theme name is the number posted to themeStyle.
        mThemeStyleList?.adapter = ViewStyleAdapter(
            listOf("theme_style_select0", "theme_style_select1", "theme_style_select2"),
            appModel.themeStyle.value!!,
             listener = { pos ->
                 appModel.themeStyle.postValue(pos)
            }
        )

    }

    override fun onStart() {
        // The window is adjusted before super.onStart shows the dialog.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0f)
            val windowParams: WindowManager.LayoutParams = it.attributes
            // With top gravity, y = 240 places the panel 240 pixels below the top edge.
            windowParams.gravity = Gravity.TOP
            windowParams.y = 240
            it.setLayout(resources.getDimensionPixelSize(R.dimen.style_view_style_window_width),
                resources.getDimensionPixelSize(R.dimen.style_view_style_window_height))
            it.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG)
            setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        }
        super.onStart()
    }

    inner class ViewStyleAdapter(
        private val options: List<String>,
        defPosition:Int,
        listener: (Int) -> Unit
    ) : RecyclerView.Adapter<ViewStyleAdapter.ViewHolder>() {

        /**
         * Holds the one checked index, so binding checks exactly the button at that position.
         */
        private var selectedPosition: Int = defPosition
        private var onItemClickListener: ((Int) -> Unit)? = listener

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val radioButton: RadioButton = view.findViewById(R.id.rb_select_view)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_layout_select, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int = options.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 设置图片
            val resId = resources.getIdentifier(options[position], "drawable", requireContext().packageName)
            holder.radioButton.setBackgroundResource(resId)

            // 设置选中状态
            holder.radioButton.isChecked = position == selectedPosition
            holder.radioButton.setOnClickListener {
                // Reads the live adapter position instead of the bound one, since the row may have
                // moved since binding.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    selectedPosition = pos
                    onItemClickListener?.invoke(pos)
                    // Rebinding every row unchecks the button that was checked before.
                    notifyDataSetChanged()
                }
                // Runs on every tap, even when the position could not be resolved and no value was
                // posted.
                dismiss()
            }
        }
    }

}
