package com.gallaza.idenfysdk.core.common.presentation.uiviewmodels

/**
 * A step's title on the camera and results screens: a string resource for a known step, or the
 * step's own name for an unknown one.
 */
sealed class IdentificationStepTextViewModel

/**
 * Both variants carry descriptionPlaceholder, so the description is looked up the same way
 * whichever title source applies.
 */
class IdentificationStepTextViewModelStepIsDefined(val resTitle: Int, val descriptionPlaceholder: Int) :
    IdentificationStepTextViewModel()

class IdentificationStepTextViewModelStepIsNotDefined(val customFormattedUnknownStepTitle: String, val descriptionPlaceholder: Int) :
    IdentificationStepTextViewModel()
