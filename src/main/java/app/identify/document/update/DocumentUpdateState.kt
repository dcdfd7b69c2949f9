/*
 * Models the outcome of a document update as three fixed stages with no data, plus Success, which
 * carries the updated document.
 */
package app.identify.document.update

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass

sealed class DocumentUpdateState {
    object InProgress : DocumentUpdateState()
    object Failure : DocumentUpdateState()
    object Cancelled : DocumentUpdateState()
    data class Success(val updatedDocument: DocumentTypeClass) : DocumentUpdateState()
}
