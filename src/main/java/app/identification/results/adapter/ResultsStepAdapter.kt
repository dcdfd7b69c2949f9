/*
 * Shows each identification step as a list row with a step image, a title, top and bottom divider
 * images and a pulsing loading layout. updateSteps and markCompleted change adapter state and
 * rebind every row. onBindViewHolder compares the drawable each model asks for with the one
 * already shown, and only fades in images and recolours the title when they differ, so rebinding
 * an unchanged row restarts no animation. Divider visibility is set from the row position on every
 * bind.
 */
package app.identification.results.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.identification.results.state.IdentificationResultsStepUIViewModel
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum
import com.gallaza.gallazaSdk.uicomponents.identificationresults.GallazaPulsatorLayout
import com.gallazaSdk.R

class ResultsStepAdapter(
    private var steps: List<IdentificationResultsStepUIViewModel>,
    private val context: Context
) : RecyclerView.Adapter<ResultsStepAdapter.StepViewHolder>() {

    private var completed: Boolean = false
    /**
     * Replaced on each updateSteps call and handed to every row's loading layout at bind time.
     */
    private var clearMemory: Boolean = false

    /**
     * The image is set at once, and the view's alpha then goes from 0 to 1 over 2000 ms, so the
     * new image appears gradually.
     */
    private fun showStepImage(view: ImageView, resId: Int) {
        view.setImageResource(resId)
        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(2000).start()
    }

    /**
     * Only alpha is animated here; the caller sets visibility on its own.
     */
    private fun hideLoading(layout: GallazaPulsatorLayout) {
        ObjectAnimator.ofFloat(layout, View.ALPHA, 1f, 0f).setDuration(2000).start()
    }

    /**
     * Every row is rebound with no diffing; rows whose drawables already match are left as they
     * were only because of the comparisons in onBindViewHolder.
     */
    fun updateSteps(steps: List<IdentificationResultsStepUIViewModel>, clearMemory: Boolean) {
        this.steps = steps
        this.clearMemory = clearMemory
        notifyDataSetChanged()
    }

    fun markCompleted() {
        completed = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gallaza_item_identification_results_step_state_v2, parent, false)
        return StepViewHolder(view)
    }

    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        holder.loadingCircle.setEnabledToClearMemory(clearMemory)

        val listSize = itemCount
        // Recycled rows kept a divider hidden for another position, so both are shown first.
        holder.dividerTop.visibility = View.VISIBLE
        holder.dividerBottom.visibility = View.VISIBLE
        // A one-row list only takes the first branch: position 0 equals listSize - 1, so that row
        // loses its bottom divider and keeps its top one.
        when (position) {
            listSize - 1 -> holder.dividerBottom.visibility = View.GONE
            // INVISIBLE keeps the top divider's space so the first row lines up with the others,
            // while GONE on the last row removes the space.
            0 -> holder.dividerTop.visibility = View.INVISIBLE
        }

        // Equal constantState means the same drawable resource is already shown, so a row only
        // animates the first time its model's image changes.
        if (context.resources.getDrawable(steps[position].stepImageRes).constantState != holder.stepCircle.drawable.constantState) {
            showStepImage(holder.stepCircle, steps[position].stepImageRes)
            hideLoading(holder.loadingCircle)
            // LOADING and any other state keep the current title colour.
            when (steps[position].stepState) {
                IdentificationResultsStepStateEnum.SUCCESS -> holder.title.setTextColor(context.resources.getColor(R.color.gallazaIdentificationResultsViewSuccessStepTextColor))
                IdentificationResultsStepStateEnum.ERROR -> holder.title.setTextColor(context.resources.getColor(R.color.gallazaIdentificationResultsViewErrorStepTextColorV2))
                else -> {}
            }
            holder.loadingCircle.visibility = View.INVISIBLE
        }

        // Update the dividers when their drawable has changed
        if (context.resources.getDrawable(steps[position].stepDividerRes).constantState != holder.dividerBottom.drawable.constantState) {
            // A zero delay still runs the block on a later pass of the current thread's looper,
            // and steps[position] is read then, against whatever list is current at that time.
            Handler().postDelayed({
                showStepImage(holder.dividerTop, steps[position].stepDividerRes)
                showStepImage(holder.dividerBottom, steps[position].stepDividerRes)
            }, 0L)
        }

        // Update step text
        var stepTitle = context.resources.getString(steps[position].resultsTitleViewModel.stepTitleStart)
        // Example: a start string "Front" and an end string "side" give "Front side"; with a null
        // end only the start string is shown.
        if (steps[position].resultsTitleViewModel.stepTitleEnd != null) {
            stepTitle = stepTitle + " " + context.resources.getString(steps[position].resultsTitleViewModel.stepTitleEnd!!)
        }
        holder.title.text = stepTitle

        // This check keeps every rebind from restarting the pulse.
        if (!holder.loadingCircle.isStarted) {
            holder.loadingCircle.start()
        }
    }

    override fun getItemCount() = steps.size

    /**
     * Each view is looked up once when the holder is created, so binding does not repeat
     * findViewById.
     */
    inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stepCircle: ImageView = itemView.findViewById(R.id.gallaza_imageview_identification_results_item_step_circle)
        val title: TextView = itemView.findViewById(R.id.gallaza_textview_identification_results_item_step_title)
        val dividerTop: ImageView = itemView.findViewById(R.id.gallaza_imageview_identification_results_item_step_divider_top)
        val dividerBottom: ImageView = itemView.findViewById(R.id.gallaza_imageview_identification_results_item_step_divider_bottom)
        val loadingCircle: GallazaPulsatorLayout = itemView.findViewById(R.id.gallaza_imageview_identification_results_item_step_loading_circle)
    }
}
