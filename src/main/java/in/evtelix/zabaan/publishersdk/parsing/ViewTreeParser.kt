/*
 * Converts a live Android view hierarchy into a tree of ViewNode values, walking it depth-first
 * from the given root. parseViewTree hands the root to recursiveParser, which reads each view's
 * id, position, size, clickability and scrollability, corrects height and y for scroll containers,
 * and then recurses into the children of a ViewGroup, passing itself as their parent. A view whose
 * simple id is "zzz_bubble_overlay" is dropped together with its whole subtree. No state is kept
 * between calls.
 */
package `in`.evtelix.zabaan.publishersdk.parsing

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.util.className
import `in`.evtelix.zabaan.publishersdk.util.stringId

object ViewTreeParser {
    /**
     * Negative directions mean up or left and positive mean down or right, as the View canScroll
     * methods expect.
     */
    private const val SCROLL_UP = -1
    private const val SCROLL_DOWN = 1
    private const val SCROLL_LEFT = -1
    private const val SCROLL_RIGHT = 1

    /**
     * Throws only when the root itself is the overlay view, since that is the only case where
     * recursiveParser returns null.
     */
    fun parseViewTree(rootView: View): ViewNode {
        return recursiveParser(rootView, null)
            ?: throw IllegalStateException("Cannot parse the view tree, returned node is null")
    }

    private fun recursiveParser(view: View, parent: View?): ViewNode? {
        // x and y come from View.x and View.y, so they are relative to the parent and include any
        // translation.
        var x = view.x
        var y = view.y

        val id = view.id
        val fullId = view.stringId
        // Keeps the text after the last slash, or the whole string if there is no slash.
        val simpleId = fullId.split("/").last()
        val children = mutableListOf<ViewNode>()
        var height = view.height
        val width = view.width
        val isInteractive = view.isClickable
        val isScrollable = isScrollable(view)
        val viewName = view.className

        // Returning before the child loop skips the overlay's entire subtree.
        if (simpleId == "zzz_bubble_overlay") {
            return null
        }


        // adapter position of the view when its parent is a plain RecyclerView
        val viewIndexInRecyclerView = if (
            (parent is RecyclerView)
            && (parent.parent !is ViewPager2
                    && parent.className != "RecyclerViewImpl")
        ) {
            // A child that is not bound to an adapter item yields RecyclerView.NO_POSITION, which
            // is also -1, the same as the default below.
            parent.getChildAdapterPosition(view)
        } else {
            -1
        }

        // Direct children of a scroll view report the viewport height rather than their content
        // height, e.g. content 3000 tall in an 800 viewport becomes 800.
        if (parent is NestedScrollView || parent is ScrollView) {
            height = parent?.height ?: 0
        }

        // this handles all the scrollable views
        if (parent?.parent is NestedScrollView || parent?.parent is ScrollView) {
            val scrollContainer = parent?.parent
            if (scrollContainer is NestedScrollView) {
                y -= scrollContainer.scrollY
            }
            if (scrollContainer is ScrollView) {
                y -= scrollContainer.scrollY
            }
        }


        // Children are added in layout order, and null results are skipped.
        if (view is ViewGroup) {
            view.children.forEach { childView ->
                val childViewNode = recursiveParser(childView, view)
                if (childViewNode != null) {
                    children.add(childViewNode)
                }
            }
        }

        return ViewNode(
            id,
            simpleId,
            x,
            y,
            width,
            height,
            children,
            isInteractive,
            isScrollable,
            viewName,
            viewIndexInRecyclerView
        )
    }

    /**
     * True only if the view can scroll right now in some direction, so a list whose content fits
     * gives false.
     */
    private fun isScrollable(view: View): Boolean {
        return view.canScrollVertically(SCROLL_UP)
                || view.canScrollVertically(SCROLL_DOWN)
                || view.canScrollHorizontally(SCROLL_LEFT)
                || view.canScrollHorizontally(SCROLL_RIGHT)
    }
}
