/*
 * Hosts StyleApps as the whole content of a standalone activity.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valdetra.launcher2.style.StyleApps

/**
 * Shows the app drawer (StyleApps) on its own.
 */
class StyleAppsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores StyleApps itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, StyleApps()).commit()
        }
    }
}
