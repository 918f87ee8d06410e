package `in`.evtelix.zabaan.publishersdk.util

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Extension property to get rootView from an Activity.
 */
val Activity.rootView: View
    get() {
        return findViewById<View>(android.R.id.content).rootView
            ?: window.decorView.findViewById(android.R.id.content)
            ?: throw IllegalStateException("Cannot find rootView")
    }

/**
 * Only activities with a support fragment manager have fragments to list; any other Activity
 * has none, so it can still be captured under its own name.
 */
val Activity.fragments: List<Fragment>
    get() = when (this) {
        is AppCompatActivity ->supportFragmentManager.fragments
        is FragmentActivity -> supportFragmentManager.fragments
        else -> emptyList()
    }
