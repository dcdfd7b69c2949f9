/*
 * Receives the document type list from the view model and installs a new DocumentTypeAdapter on
 * the fragment's recycler view, with the fragment as its tap handler.
 */
package app.ui.documentselection

import androidx.lifecycle.Observer
import com.gallaza.gallazaSdk.CoreSdkInitialization.FontEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import app.gallaza.documents.selection.DocumentTypeAdapter

class DocumentTypesObserver(private val documentSelectionFragment: DocumentSelectionFragment) :
    Observer<List<DocumentTypeClass>> {
    override fun onChanged(list: List<DocumentTypeClass>?) {
        // A null list is ignored and the current adapter stays; each non-null list replaces the
        // adapter.
        list?.let {
            val adapter = DocumentTypeAdapter(
                list,
                documentSelectionFragment, documentSelectionFragment.viewModel.isDesignV2FlowEnabled,
                documentSelectionFragment.context, documentSelectionFragment.viewModel.gallazaSettings.getGallazaFont(
                    FontEnum.DEFAULT
                )
            )
            documentSelectionFragment.recyclerView?.adapter = adapter
        }
    }

}
