/*
 * Shows a numbered list of step titles in a RecyclerView, with one row per string resource id in
 * the list passed in. Each row inflates the step item layout. Binding writes a one-based step
 * number and sets the title from the resource id at that position.
 */
package app.confirmation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallazaSdk.R

class StepAdapter(private val documentStepsResId: List<Int>) : RecyclerView.Adapter<StepAdapter.StepViewHolder>() {
    override fun getItemCount(): Int = documentStepsResId.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
        return StepViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.gallaza_item_confirmation_view_step_v2, parent, false)
        )
    }

    override fun onBindViewHolder(holder: StepViewHolder, position: Int) {
        // The displayed number is one-based, so position 0 shows "1" and position 2 shows "3".
        holder.number.text = (position + 1).toString()
        holder.title.setText(documentStepsResId[position])
    }

    inner class StepViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    init {
        // The step circle is looked up but not kept
        val iconStepReference: ImageView = itemView.findViewById(R.id.gallaza_imageview_confirmation_view_item_step_circle)
    }
    /**
     * These lookups run after the init block, in declaration order, and throw if the layout lacks
     * the ids.
     */
    val title: GallaZaTextView = itemView.findViewById(R.id.gallaza_textview_confirmation_view_item_step_title)
    val number: GallaZaTextView = itemView.findViewById(R.id.gallaza_textview_confirmation_view_item_step_number)
}
}
