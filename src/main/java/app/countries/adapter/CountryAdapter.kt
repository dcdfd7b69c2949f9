/*
 * Shows a list of countries, each row with a flag and a name, and reports the tapped country to a
 * listener. The `isV2Layout` flag drives three coupled choices: the row layout inflated in
 * `onCreateViewHolder`, the view ids looked up in `CountryViewHolder`, and whether rows get
 * highlight styling. In that mode, binding resets each row to plain styling and a click restyles
 * and animates it. The item list can be replaced with or without an immediate refresh.
 */
package app.countries.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallazaSdk.R

/**
 * The same `isV2Layout` value is read by the adapter and its inner holder, so the chosen layout
 * and the looked-up ids always agree.
 */
class CountryAdapter(
    private val context: Context,
    private val isV2Layout: Boolean,
    private val listener: OnCountrySelectedListener
) :
    RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    interface OnCountrySelectedListener {
        fun onCountrySelected(country: CountryModel)
    }

    /**
     * Nullable and starting empty; a null list yields zero rows rather than failing.
     */
    private var items: List<CountryModel>? = ArrayList()

    /**
     * Does not refresh the list, so the caller must call `notifyDataSetChanged` afterwards.
     */
    fun setItems(items: List<CountryModel>?) {
        this.items = items
    }

    fun setItemsAndNotify(items: List<CountryModel>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        // Each layout must contain the ids the holder looks up for the same flag, or
        // `findViewById` fails for that row.
        val countryRecyclerViewItemLayoutId: Int =
            if (isV2Layout) R.layout.gallaza_item_document_issuing_country_selection_v2
            else R.layout.gallaza_item_view_documents_issuing_country_selection

        val view = LayoutInflater
            .from(parent.context)
            .inflate(countryRecyclerViewItemLayoutId, parent, false)

        return CountryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        // The position comes from `getItemCount`, so it stays within the current list; a null list
        // binds nothing.
        items?.get(position)?.let { country ->

            holder.titleView.text = country.name
            holder.flagView.setImageResource(country.flagRes)
            if (isV2Layout) {
                // A reused holder shows its new row unhighlighted
                holder.titleView.setTextColor(context.resources.getColor(R.color.gallazaCountriesItemTextColor))
                holder.titleView.setCustomFont(context, "hkgrotesk_regular.ttf", null)
                holder.itemView.background = null
            }
            holder.itemView.setOnClickListener {

                // The listener runs on every click, before any highlighting, so it also fires when
                // the same row is tapped again.
                listener.onCountrySelected(country)

                if (isV2Layout) {
                    // highlight the selected item
                    holder.titleView.setTextColor(
                        context.resources.getColor(R.color.gallazaCountrySelectionViewCountryRecyclerViewItemHighlightedTextColor)
                    )
                    holder.titleView.setCustomFont(context, "hkgrotesk_bold.ttf", null)

                    // `ArgbEvaluator` blends each colour channel, fading the row background from
                    // white to the highlight colour over 200 ms.
                    ObjectAnimator.ofObject(
                        holder.itemView,
                        "backgroundColor",
                        ArgbEvaluator(),
                        Color.WHITE,
                        context.resources.getColor(R.color.gallazaCountrySelectionViewCountryRecyclerViewItemHighlightedBackgroundColor)
                    ).apply { duration = 200 }.start()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Null items count as 0, e.g. before the first list arrives.
        return items?.size ?: 0
    }

    /**
     * An inner class, so it can read the adapter's `isV2Layout` when choosing ids.
     */
    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val flagView: ImageView = if (isV2Layout) {
            itemView.findViewById(R.id.gallaza_imageview_documents_issuing_country_selection_item_image)
        } else {
            itemView.findViewById(R.id.gallaza_iv_item_view_documents_issuing_country_selection)
        }

        val titleView: GallaZaTextView = if (isV2Layout) {
            itemView.findViewById(R.id.gallaza_textview_documents_issuing_country_selection_item_title)
        } else {
            itemView.findViewById(R.id.gallaza_tv_item_view_documents_issuing_country_selection)
        }
    }
}
