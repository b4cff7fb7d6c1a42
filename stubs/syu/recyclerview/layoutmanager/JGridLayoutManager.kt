// Replaces the outside library class syu.recyclerview.layoutmanager.JGridLayoutManager.
package syu.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class JGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
