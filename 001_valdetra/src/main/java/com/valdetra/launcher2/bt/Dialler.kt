/*
 * Declares a fragment with no layout or behaviour of its own.
 */
package com.valdetra.launcher2.bt

import syu.base.BaseFragment

class Dialler : BaseFragment() {
}
