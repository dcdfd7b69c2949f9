/*
 * Shows the failed outcome of a manual review. Its continue button calls the same continueFlow as
 * the back press from ReviewFlowFragment, so both leave the screen the same way.
 */
package app.gallaza.review.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.gallazaSdk.R

class FailedStatusFragment : ReviewFlowFragment() {

    private lateinit var btnContinue: Button

    private var cachedViews: HashMap<*, *>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the fragment manager places the view in the container.
        return inflater.inflate(
            R.layout.gallaza_fragment_manual_reviewing_status_failed_v2,
            container,
            false
        )

    }

    /**
     * super must run first so gallazaMainViewModel is set before the click can reach
     * reviewStatusViewModel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnContinue =
            view.findViewById(R.id.gallaza_button_manual_reviewing_status_failed_continue)
        // Nothing touches reviewStatusViewModel until a click, so the lazy view model is first
        // built after super.onViewCreated has run.
        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                reviewStatusViewModel.continueFlow()
            }

        })

    }

    override fun clearBindings() {
        cachedViews?.clear()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearBindings()
    }

}
