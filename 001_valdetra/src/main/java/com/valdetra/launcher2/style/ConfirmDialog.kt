/*
 * Shows a confirmation dialog with an optional message string resource and reports the user's
 * choice through a callback. onStart styles and sizes the window before calling super.onStart.
 * onViewCreated sets up the two buttons so that each one calls the callback with false or true and
 * then dismisses the dialog.
 */
package com.valdetra.launcher2.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdetra.launcher2.R

class ConfirmDialog(
    val msgResId: Int? = null,
    val confirmCallback: ((confirm: Boolean) -> Unit)? = null,
) : DialogFragment(R.layout.style_confirm_dialog) {

    override fun onStart() {
        dialog?.apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(0.2f)
            val dm = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(dm)
            val params: WindowManager.LayoutParams = window!!.attributes
            window!!.attributes = params
            // The dialog is sized to 40% of the display width and 25% of its height. For example,
            // a 1920x720 display gives a 768x180 dialog.
            window!!.setLayout((dm.widthPixels * 0.4).toInt(), (dm.heightPixels * 0.25).toInt())
        }
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no resource id, the layout's own text stays.
        msgResId?.let {
            view.findViewById<TextView>(R.id.confirm_msg_tv).setText(it)
        }
        view.findViewById<View>(R.id.confirm_cancel_btn).setOnClickListener {
            confirmCallback?.invoke(false)
            dismiss()
        }
        view.findViewById<View>(R.id.confirm_ok_btn).setOnClickListener {
            confirmCallback?.invoke(true)
            dismiss()
        }
    }
}
