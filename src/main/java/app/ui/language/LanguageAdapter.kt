/*
 * Shows a fixed list of languages in a RecyclerView, one text row each, and passes every row tap
 * to a listener together with the row's locale, its text view, the stored context and the row
 * view, so the listener can restyle the tapped row itself.
 */
package app.ui.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.language.model.Language
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallazaSdk.R

class LanguageAdapter(
    private val languages: List<Language>,
    context: Context?,
    private val listener: OnLanguageClickListener
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * Set once from the constructor and readable from outside; it resolves each row's name
     * resource and is the context handed to the listener.
     */
    var context: Context? = context
        private set

    interface OnLanguageClickListener {
        fun onLanguageClick(type: GallazaLocaleEnum, textView: GallaZaTextView, context: Context, itemView: View)
    }

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: GallaZaTextView = itemView.findViewById(R.id.gallaza_textview_language_selection_item_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.gallaza_item_language_selection_v2, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // With a null context no string is looked up and the row text is set to null, so the row
        // shows no name.
        holder.textView.text = context?.getString(languages[position].nameRes)

        holder.itemView.setOnClickListener {
            listener.onLanguageClick(languages[position].locale, holder.textView, context!!, holder.itemView)
        }
    }

    override fun getItemCount() = languages.size
}
