/*
 * Supplies ViewPager2 pages for instruction steps, one InstructionVideoFragment per position up to
 * fragmentCount, which need not match the size of instructionModels. Creating page 0 also writes
 * the first model's title and text into the shared TextViews passed in, so they show step one when
 * the pager builds that page.
 */
package app.instructions.adapter

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.camera.instructions.InstructionVideoFragment
import com.gallaza.idenfysdk.core.models.InstructionModel

internal class InstructionsFragmentAdapter(fm: FragmentManager,
                                           lifecycle: Lifecycle,
                                           private val instructionModels: List<InstructionModel>,
                                           private val title: TextView,
                                           private val text: TextView,
                                           private var fragmentCount: Int)
    : FragmentStateAdapter(fm, lifecycle) {

    private var position: Int = 0

    override fun getItemCount(): Int {
        return fragmentCount
    }

    override fun createFragment(position: Int): Fragment {
        // Only page 0 sets the TextViews, and it reads the first model, so an empty
        // instructionModels list throws here.
        if (position == 0) {
            title.text = instructionModels[0].instructionTitle
            text.text =instructionModels[0].instructionText
        }

        // The index is the requested position, so a page created again or out of order shows its
        // own item.
        return InstructionVideoFragment().newInstance(position)
    }
}
