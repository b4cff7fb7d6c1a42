/*
 * Holds shared launcher constants: a preferences file name, a resource path, a system property
 * key, a float window name, a permission request code, required storage permissions and a
 * package-name list.
 */
package com.valdetra.launcher2

import android.Manifest

object LauncherConstant {
    const val SHARED_FILE_NAME = "car_launcher";

    const val RADIO_RES_PATH = "odm/app/cabinet.data";

    const val HIDE_BROWSER_ENABLE = "persist.syu.browser_hide";

    //浮窗window名称
    const val FLOAT_WINDOW_NAME = "Float_Window";

    //权限请求结果码
    const val PERMISSION_RESULT_CODE = 200;

    //权限List
    val requiredPermissions= arrayListOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * A fixed list of package names; entries are compared as exact strings, so each must match a
     * package name in full.
     */
    val pipfilter = arrayListOf<String>(
        "com.android.calculator2",
        "com.android.settings",
        "com.sprd.logmanager",

        "com.google.android.googlequicksearchbox",
        "com.android.vending",
        "com.baidu.browser.apps",
        "com.android.chrome",
        "com.edog.car",
        "net.easyconn",
        "mark.via",
        "com.sstar.customizedmenu",

        "com.android.inputmethod.latin"

    )
}
