/*
 * Adapts DocumentDataMapper.map to an RxJava Function so that pollAnalyzation can pass it to map.
 * The class has no fields, so one companion instance serves every stream.
 */
package app.identification.analysis

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzation
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzationDTO
import io.reactivex.functions.Function

internal class MapDocumentDataFunction : Function<DocumentDataAfterAnalyzationDTO, DocumentDataAfterAnalyzation> {
    override fun apply(dto: DocumentDataAfterAnalyzationDTO): DocumentDataAfterAnalyzation {
        return DocumentDataMapper.map(dto)
    }

    companion object {
        val instance = MapDocumentDataFunction()
    }
}
