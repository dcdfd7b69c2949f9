/*
 * Converts the analysis DTO, whose fields may be null, into the non-null model. It substitutes an
 * empty string for each missing type or id and an empty list for missing steps, so an absent
 * frontProcessingId reaches the state as an empty string.
 */
package app.identification.analysis

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzation
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentDataAfterAnalyzationDTO

object DocumentDataMapper {
    fun map(documentDataAfterAnalyzationDTO: DocumentDataAfterAnalyzationDTO): DocumentDataAfterAnalyzation {
        return DocumentDataAfterAnalyzation(
            documentDataAfterAnalyzationDTO.documentType ?: "",
            documentDataAfterAnalyzationDTO.identificationSteps ?: emptyList(),
            documentDataAfterAnalyzationDTO.processingId ?: "",
            documentDataAfterAnalyzationDTO.frontProcessingId ?: "",
            documentDataAfterAnalyzationDTO.backProcessingId ?: ""
        )
    }
}
