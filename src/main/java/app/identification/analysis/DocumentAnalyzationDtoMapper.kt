/*
 * Wraps DocumentDataMapper.map in an RxJava Function. This lets the presenter turn a Single of the
 * response DTO into the model with a plain map call.
 */
package app.identification.analysis

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzation
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import io.reactivex.functions.Function

/**
 * Maps response DTO to a model.
 */
object DocumentAnalyzationDtoMapper : Function<DocumentDataAfterAnalyzationDTO, DocumentDataAfterAnalyzation> {
    override fun apply(it: DocumentDataAfterAnalyzationDTO): DocumentDataAfterAnalyzation {
        return DocumentDataMapper.map(it)
    }
}
