package com.valdetra.launcher2.apps

/** base.Host's apps page: the paged grid of all apps. */
typealias ApplicationsCenter = AllApps
