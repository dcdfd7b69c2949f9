/*
 * Builds the list of photo steps to retake from a RetakeSteps result: each of front, back and face
 * whose flag is false is added, always in that order. A null flag adds nothing, so all-null input
 * gives an empty list.
 */
package app.identification.mapping

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.idenfysdk.core.models.documentTypeData.Step

class RetakeStepMapper {

    fun mapFailedSteps(retakeSteps: RetakeSteps): List<Step> {
        val failedSteps = mutableListOf<Step>()

        retakeSteps.front?.let { isSuccess ->
            if (!isSuccess) failedSteps.add(Step.FRONT)
        }

        retakeSteps.back?.let { isSuccess ->
            if (!isSuccess) failedSteps.add(Step.BACK)
        }

        retakeSteps.face?.let { isSuccess ->
            if (!isSuccess) failedSteps.add(Step.FACE)
        }

        return failedSteps
    }
}
