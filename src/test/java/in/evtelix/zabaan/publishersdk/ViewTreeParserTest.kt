/*
 * Builds a 320 by 480 FrameLayout by hand, measured and laid out without a window. It holds a
 * 100-high ScrollView over three 100-high rows, a RecyclerView 200 below with three 50-high items,
 * and the inflated bubble overlay. Each test parses it with ViewTreeParser and checks one rule.
 */
package `in`.evtelix.zabaan.publishersdk

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.evtelix.zabaan.example.MainActivity
import `in`.evtelix.zabaan.publishersdk.model.ViewNode
import `in`.evtelix.zabaan.publishersdk.parsing.ViewTreeParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rules of ViewTreeParser, on a tree with a scroll container, a list and the bubble. */
@RunWith(RobolectricTestRunner::class)
class ViewTreeParserTest {

    /**
     * Only a Context and its layoutInflater are taken from the activity; root is never attached to
     * its window.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun rows(count: Int) = List(count) { TextView(activity).apply { text = "Row $it" } }

    private val root = FrameLayout(activity).apply {
        addView(ScrollView(activity).apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                rows(3).forEach { addView(it, LinearLayout.LayoutParams(MATCH, 100)) }
            })
        }, FrameLayout.LayoutParams(MATCH, 100))
        addView(RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 3
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(activity).apply { layoutParams = RecyclerView.LayoutParams(MATCH, 50) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
        }, FrameLayout.LayoutParams(MATCH, 200).apply { topMargin = 200 })
        // Inflated into root so the parser meets the overlay among ordinary children.
        activity.layoutInflater.inflate(R.layout.bubble_overlay, this)
        // Exact 320 by 480 specs, then layout, give every child its final size and position. They
        // also let the RecyclerView create its three items, since 3 times 50 fits its 200.
        measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        layout(0, 0, 320, 480)
    }

    private fun parse(): ViewNode = ViewTreeParser.parseViewTree(root)

    private fun ViewNode.child(viewName: String) = children.single { it.viewName == viewName }

    @Test
    fun bubbleOverlayIsLeftOut() {
        assertEquals(listOf("ScrollView", "RecyclerView"), parse().children.map { it.viewName })
    }

    @Test
    fun scrollContainerChildTakesContainerHeightAndGrandchildrenTheScrollOffset() {
        (root.getChildAt(0) as ScrollView).scrollTo(0, 50)
        val content = parse().child("ScrollView").children.single()

        // The LinearLayout measures 300 for three 100-high rows but is reported at the
        // ScrollView's 100.
        assertEquals(100, content.height)
        // Rows sit at 0, 100 and 200 in the LinearLayout; a 50 scroll gives -50, 50 and 150.
        assertEquals(listOf(-50f, 50f, 150f), content.children.map { it.y })
    }

    @Test
    fun recyclerViewChildrenCarryTheirAdapterPosition() {
        val tree = parse()

        assertEquals(listOf(0, 1, 2), tree.child("RecyclerView").children.map { it.adapterPosition })
        // Children outside a RecyclerView get -1.
        assertTrue(tree.child("ScrollView").children.single().children.all { it.adapterPosition == -1 })
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
