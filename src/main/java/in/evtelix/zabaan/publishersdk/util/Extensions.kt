package `in`.evtelix.zabaan.publishersdk.util

import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Extension property containing the id of a view.
 */
val View.stringId: String get() {
    // A view with no id and a view whose id has no resource entry both map to the same "no-id"
    // placeholder.
    return if (id == View.NO_ID) {
        "no-id"
    } else {
        try {
            resources.getResourceName(id)
        } catch (e: Resources.NotFoundException) {
            "no-id"
        }
    }
}

/**
 * Extension property to fetch children fragments from a given fragment.
 */
val Fragment.childFragments: List<Fragment> get() = childFragmentManager.fragments


/**
 * Extension property to fetch class name of any object.
 */
val Any.className: String get() = this::class.java.simpleName
