// Replaces the outside library class syu.recyclerview.layoutmanager.JLinearLayoutManager.
package syu.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class JLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverse: Boolean) : super(context, orientation, reverse)
}
