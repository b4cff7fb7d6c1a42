/*
 * Fragment that only inflates the date-time text layout, adding no behaviour.
 */
package com.valdetra.launcher2.base

import com.valdetra.launcher2.R
import syu.base.BaseFragment

class DateTimeCard : BaseFragment(R.layout.date_time_text) {

}
