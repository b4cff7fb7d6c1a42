/*
 * Declares an empty fragment that adds nothing to BaseFragment.
 */
package com.valdetra.launcher2.style.media.content

import syu.base.BaseFragment

class ThirdContent: BaseFragment()
