package app.sdk.modules.instructions.ui.adapter

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.camera.instructions.InstructionVideoFragment
import com.gallaza.idenfysdk.core.models.InstructionModel

/**
 * The ViewPager counterpart of InstructionsFragmentAdapter for the older design: one video page
 * per instruction.
 */
internal class InstructionsPagerAdapter(fm: FragmentManager,
                                        private val instructionModels: List<InstructionModel>,
                                        private val title: TextView,
                                        private val text: TextView,
                                        private val fragmentCount: Int)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The page count comes from fragmentCount, not the list size; only the first model is ever
     * read.
     */
    override fun getCount(): Int = fragmentCount

    override fun getItem(position: Int): Fragment {
        // Position 0 also fills the shared title and text views from the first model.
        if (position == 0) {
            // Needs at least one model whenever page 0 is created or recreated.
            title.text = instructionModels[0].instructionTitle
            text.text = instructionModels[0].instructionText
        }
        // The video page is given only its position.
        return InstructionVideoFragment().newInstance(position)
    }
}
