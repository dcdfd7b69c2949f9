/*
 * Builds InstructionsFragmentAdapter in a real FragmentActivity from the passport pages and two
 * TextViews. It checks that the item count equals the page count and that each created fragment
 * carries its own position argument, whatever order positions are asked in. It also checks that
 * the text views still show page 0 afterwards.
 */
package app.instructions.adapter

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.verification.instructions.InstructionCatalog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstructionsFragmentAdapterTest {

    @Test
    fun eachPageShowsItsOwnInstructionWhateverOrderThePagerAsksIn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pages = InstructionCatalog.passportInstructions(activity)
        val title = TextView(activity)
        val text = TextView(activity)
        // The page count is passed separately from the page list. The assertion below expects the
        // two to agree.
        val adapter = InstructionsFragmentAdapter(
            activity.supportFragmentManager, activity.lifecycle, pages, title, text, pages.size
        )
        assertEquals(pages.size, adapter.itemCount)
        // A pager jumping ahead, coming back and building a page again
        val asked = listOf(3, 0, 4, 3, 1)
        // Position 3 is asked twice, so building a page again must give the same position
        // argument.
        assertEquals(asked, asked.map { adapter.createFragment(it).arguments!!.getInt("position") })
        // After the out-of-order creates, the title and text views must still hold the first
        // page's strings.
        assertEquals(pages[0].instructionTitle, title.text.toString())
        assertEquals(pages[0].instructionText, text.text.toString())
    }
}
