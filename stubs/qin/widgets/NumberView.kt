// Replaces qin.widgets.NumberView of the widget library: an image view that shows one digit as the drawable "<prefix><digit>".
package qin.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import qin.skin.SkinCore

open class NumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {
    var prefix = "meter_number_"

    fun setNumberDrawable(n: Int, getter: (Int, String) -> Drawable? = { d, p ->
        SkinCore.skinCore().skinDelegate.getDrawable("$p$d", "drawable")
    }) {
        setImageDrawable(getter(n, prefix))
    }
}
