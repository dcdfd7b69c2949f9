package com.gallaza.idenfysdk.core.common.presentation.uiviewmodels

/**
 * A step's title on the upload screen: a string resource for a known step, or the step's own
 * name for an unknown one.
 */
sealed class IdentificationStepUploadTextViewModel

/**
 * Unlike the camera and results variants, the value is private and read through a getter, and no
 * description placeholder is carried.
 */
class IdentificationStepUploadTextViewModelStepIsDefined(private val resTitle: Int) : IdentificationStepUploadTextViewModel() {
    fun getResTitle(): Int = resTitle
}

class IdentificationStepUploadTextViewModelStepIsNotDefined(private val customFormattedUnknownStepTitle: String) :
    IdentificationStepUploadTextViewModel() {
    fun getCustomFormattedUnknownStepTitle(): String = customFormattedUnknownStepTitle
}
