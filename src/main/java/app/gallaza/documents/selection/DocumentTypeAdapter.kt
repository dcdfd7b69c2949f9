/*
 * Binds a list of document type entries into RecyclerView rows, each showing a localized title and
 * an icon chosen from the entry's enum. One useV2Layout flag, fixed at construction, steers three
 * places in step: which layout is inflated, which view ids the holder looks up, and which string
 * and drawable set binding uses. Taps go to the DocumentSelectionView listener along with the
 * tapped entry, its text view, the context and the row view. The context is optional for binding
 * but required by the non-v2 inflation path and by every click.
 */
package app.gallaza.documents.selection

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallazaSdk.R

/**
 * The list is only read, never modified, and the typeface is applied only to non-v2 rows.
 */
class DocumentTypeAdapter(
    private val documentTypes: List<DocumentTypeClass>,
    private val listener: DocumentSelectionView,
    private val useV2Layout: Boolean,
    private val context: Context?,
    private val typeface: Typeface
) : RecyclerView.Adapter<DocumentTypeAdapter.DocumentTypeViewHolder>() {
    
    /**
     * Builds an empty row whose content is filled later by onBindViewHolder; inflating with
     * attachToRoot false leaves attaching the row to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentTypeViewHolder {
        val itemView: View

        // In the non-v2 branch the context must be non-null, because it is dereferenced with !!
        // for the resource lookup.
        if (useV2Layout) {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.gallaza_item_documents_type_selection_v2, parent, false)
        } else{
            // Let the host app override the item layout by resource name
            val layoutResId = context!!.resources.getIdentifier("gallaza_documents_type_item", "layout", context.packageName)
            
            // getIdentifier returns 0 when the host package has no layout of that name, so 0 means
            // no override exists.
            if (layoutResId == 0) {
                // Fallback to default layout if custom layout not found
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.gallaza_item_view_documents_type_selection, parent, false)
            } else {
                // A host layout must still contain gallaza_document_icon and
                // gallaza_document_text_view, or the holder's lookups fail.
                itemView = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
            }
        }

        return DocumentTypeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DocumentTypeViewHolder, position: Int) {
        // Each of the five handled enum values picks a title string and a drawable, with a
        // separate pair for v2; for example PASSPORT with useV2Layout false gets the non-v2
        // passport title and icon, then the typeface below. Any other enum value sets neither text
        // nor icon.
        val documentTypeEnum = documentTypes[position].documentTypeEnum

        // Set the document type name and icon
        if (documentTypeEnum == DocumentTypeEnum.ID_CARD) {
            // With a null context this block is skipped, so this bind sets no text or icon on the
            // row.
            context?.let {
                if (useV2Layout) {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_view_list_item_document_type_id_card_title_v2)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_id_card_v2)
                } else {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_list_item_document_type_id_card)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_id_card)
                }
            }
        } else if (documentTypeEnum == DocumentTypeEnum.PASSPORT) {
            context?.let {
                if (useV2Layout) {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_view_list_item_document_type_passport_title_v2)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_passport_v2)
                } else {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_list_item_document_type_passport)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_passport)
                }
            }
        } else if (documentTypeEnum == DocumentTypeEnum.DRIVER_LICENSE) {
            context?.let {
                if (useV2Layout) {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_view_list_item_document_type_driver_licence_title_v2)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_driver_license_v2)
                } else {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_list_item_document_type_driver_licence)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_driver_license)
                }
            }
        } else if (documentTypeEnum == DocumentTypeEnum.OTHER) {
            context?.let {
                if (useV2Layout) {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_view_list_item_document_type_other_title_v2)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_other_v2)
                } else {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_list_item_document_type_other)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_other)
                }
            }
        } else if (documentTypeEnum == DocumentTypeEnum.RESIDENCE_PERMIT) {
            context?.let {
                if (useV2Layout) {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_view_list_item_document_type_residence_permit_titlev2)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_residence_permit_v2)
                } else {
                    holder.textView.text =
                        it.resources.getString(R.string.gallaza_documents_selection_list_item_document_type_residence_permit)
                    holder.iconView.setImageResource(R.drawable.gallaza_ic_documents_type_selection_residence_permit)
                }
            }
        }

        // v2 rows keep whatever typeface their own layout gives them.
        if (!useV2Layout)
            holder.textView.typeface = typeface

        // Set click listener for each item
        holder.itemView.setOnClickListener {
            // position is the value captured when this row was bound, so the entry read here is
            // the one the row was bound to at that time.
            val documentType = documentTypes.get(position)
            // context!! makes a tap throw when the adapter was built without a context.
            listener.onDocumentTypeSelected(documentType, holder.textView, context!!, holder.itemView)
        }

        // Set document type as the tag for the item view
        holder.itemView.tag = documentTypeEnum
    }

    /**
     * Row count equals the list size, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = documentTypes.size

    /**
     * Declared inner so the init block can read the adapter's useV2Layout, because the v2 and
     * non-v2 layouts use different view ids for the same icon and title roles.
     */
    inner class DocumentTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val textView: GallaZaTextView

        init {
            if (useV2Layout) {
                iconView =
                    itemView.findViewById(R.id.gallaza_imageview_documents_type_selection_item)
                textView =
                    itemView.findViewById(R.id.gallaza_textview_documents_type_selection_item)
            } else {
                iconView = itemView.findViewById(R.id.gallaza_document_icon)
                textView = itemView.findViewById(R.id.gallaza_document_text_view)
            }
        }
    }
}
